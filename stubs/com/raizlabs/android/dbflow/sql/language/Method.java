// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: SQL functions used
// in a select.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Method {
    public static IProperty count() {
        return () -> "COUNT(*)";
    }
}
