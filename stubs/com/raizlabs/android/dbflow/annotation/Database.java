// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: describes a database
// class.
package com.raizlabs.android.dbflow.annotation;

public @interface Database {
    String name();

    int version();

    String generatedClassSeparator();
}
