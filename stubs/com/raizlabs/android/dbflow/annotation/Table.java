// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: marks a model's
// table and its database.
package com.raizlabs.android.dbflow.annotation;

public @interface Table {
    Class<?> database();
}
