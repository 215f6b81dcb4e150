// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: marks a migration
// class; the generated database registers it by version.
package com.raizlabs.android.dbflow.annotation;

public @interface Migration {
    int version();

    Class<?> database();

    int priority();
}
