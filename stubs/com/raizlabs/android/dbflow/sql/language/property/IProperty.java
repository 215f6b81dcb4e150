// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: a column or
// expression that a query selects or orders by.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {
    /** The SQL text, e.g. `uuid` or COUNT(*). */
    String getQuery();
}
