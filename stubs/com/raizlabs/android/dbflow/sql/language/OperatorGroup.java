// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: conditions joined by
// AND / OR, in parentheses when nested.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins conditions by AND or OR; unlike DBFlow, which writes values into the SQL text, this stub
 * binds them as ? through args.
 */
public class OperatorGroup implements SQLOperator {
    private final List<SQLOperator> operators = new ArrayList<>();
    private final List<String> separators = new ArrayList<>();
    private final boolean useParenthesis;

    OperatorGroup(boolean useParenthesis) {
        this.useParenthesis = useParenthesis;
    }

    public static OperatorGroup clause() {
        return new OperatorGroup(true);
    }

    public OperatorGroup and(SQLOperator operator) {
        return add(" AND ", operator);
    }

    public OperatorGroup or(SQLOperator operator) {
        return add(" OR ", operator);
    }

    OperatorGroup add(String separator, SQLOperator operator) {
        separators.add(separator);
        operators.add(operator);
        return this;
    }

    boolean isEmpty() {
        return operators.isEmpty();
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(useParenthesis ? "(" : "");
        for (int i = 0; i < operators.size(); i++) {
            query.append(i > 0 ? separators.get(i) : "");
            operators.get(i).appendConditionToQuery(query, args);
        }
        query.append(useParenthesis ? ")" : "");
    }
}
