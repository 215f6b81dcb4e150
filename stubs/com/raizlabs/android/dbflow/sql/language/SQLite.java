// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: the entry points of
// the query language.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class SQLite {
    /** SELECT of the given columns, or of all columns when none are given. */
    public static Select select(IProperty... properties) {
        return new Select("SELECT ", properties);
    }

    public static Select selectCountOf() {
        return select(Method.count());
    }

    public static <T> Where<T> update(Class<T> table) {
        return new Where<>("UPDATE ", table);
    }

    public static Select delete() {
        return new Select("DELETE", null);
    }
}
