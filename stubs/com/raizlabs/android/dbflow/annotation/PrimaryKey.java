// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: marks a model's key
// column.
package com.raizlabs.android.dbflow.annotation;

public @interface PrimaryKey {
}
