// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: one comparison of a
// column with a value (bound, never written into the SQL).
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator implements SQLOperator {
    private final String columnAndOperation;
    private final Object value;
    private final boolean hasValue;

    public Operator(String columnAndOperation, Object value, boolean hasValue) {
        this.columnAndOperation = columnAndOperation;
        this.value = value;
        this.hasValue = hasValue;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(columnAndOperation);
        if (hasValue && value == null) {
            query.append("NULL");
        } else if (hasValue) {
            query.append('?');
            args.add(value);
        }
    }
}
