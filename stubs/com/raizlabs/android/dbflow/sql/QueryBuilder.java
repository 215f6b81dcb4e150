// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: quoting of table and
// column names.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {
    /** Wraps a name in backticks unless it already is, e.g. uuid and `uuid` both give `uuid`. */
    public static String quoteIfNeeded(String name) {
        if (name == null || name.length() > 1 && name.startsWith("`") && name.endsWith("`")) {
            return name;
        }
        return "`" + name.replace(".", "`.`") + "`";
    }
}
