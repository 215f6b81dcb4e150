// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: a condition or an
// assignment inside a query.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    /** Appends its SQL with ? for each value, and adds the values to args in the same order. */
    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
