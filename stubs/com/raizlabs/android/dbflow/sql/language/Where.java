// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: a query on one table
// with its SET list, conditions and order, and the calls that run it; values are bound as
// arguments.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {
    private final String head;
    private final Class<T> table;
    private final OperatorGroup set = new OperatorGroup(false);
    private final OperatorGroup conditions = new OperatorGroup(false);
    private final StringBuilder orderBy = new StringBuilder();
    private String limit = "";

    Where(String head, Class<T> table) {
        this.head = head;
        this.table = table;
    }

    public Where<T> set(SQLOperator... assignments) {
        for (SQLOperator assignment : assignments) {
            set.add(",", assignment);
        }
        return this;
    }

    public Where<T> where(SQLOperator... operators) {
        for (SQLOperator operator : operators) {
            and(operator);
        }
        return this;
    }

    public Where<T> and(SQLOperator operator) {
        conditions.and(operator);
        return this;
    }

    public Where<T> or(SQLOperator operator) {
        conditions.or(operator);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ",").append(property.getQuery()).append(ascending ? " ASC" : " DESC");
        return this;
    }

    private String build(List<Object> args) {
        StringBuilder query = new StringBuilder(head).append(FlowManager.getModelAdapter(table).getTableName());
        if (!set.isEmpty()) {
            set.appendConditionToQuery(query.append(" SET "), args);
        }
        if (!conditions.isEmpty()) {
            conditions.appendConditionToQuery(query.append(" WHERE "), args);
        }
        return query.append(orderBy).append(limit).toString();
    }

    private static String[] strings(List<Object> args) {
        String[] strings = new String[args.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = String.valueOf(args.get(i));
        }
        return strings;
    }

    private DatabaseWrapper database() {
        return FlowManager.getWritableDatabaseForTable(table);
    }

    /** Runs the query; the caller closes the cursor. */
    public FlowCursor query() {
        List<Object> args = new ArrayList<>();
        String query = build(args);
        return database().rawQuery(query, strings(args));
    }

    public List<T> queryList() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<T> models = new ArrayList<>();
        try (FlowCursor cursor = query()) {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        }
        return models;
    }

    /** The first row, or null when none matches. */
    public T querySingle() {
        limit = " LIMIT 1";
        List<T> models = queryList();
        return models.isEmpty() ? null : models.get(0);
    }

    /** The first column of the first row as a number, e.g. the result of a select of COUNT(*). */
    public long count() {
        return count(database());
    }

    private long count(DatabaseWrapper database) {
        List<Object> args = new ArrayList<>();
        String query = build(args);
        return database.longForQuery(query, strings(args));
    }

    public boolean hasData(DatabaseWrapper database) {
        return count(database) > 0;
    }

    /** Runs an UPDATE or DELETE. */
    public void execute() {
        // No table-change notification follows the UPDATE or DELETE in this stub, unlike DBFlow 4,
        // which notifies the table's listeners after running one.
        List<Object> args = new ArrayList<>();
        String query = build(args);
        database().execSQL(query, args.toArray());
    }
}
