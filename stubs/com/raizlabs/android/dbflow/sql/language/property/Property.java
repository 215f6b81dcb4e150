// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: a table column and
// the conditions built on it.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> implements IProperty {
    protected final Class<?> table;
    protected final String columnName;

    public Property(Class<?> table, String columnName) {
        this.table = table;
        this.columnName = columnName;
    }

    @Override
    public String getQuery() {
        return QueryBuilder.quoteIfNeeded(columnName);
    }

    public Operator eq(T value) {
        return new Operator(getQuery() + "=", toDB(value), true);
    }

    public Operator notEq(T value) {
        return new Operator(getQuery() + "!=", toDB(value), true);
    }

    public Operator isNot(T value) {
        return notEq(value);
    }

    public Operator greaterThanOrEq(T value) {
        return new Operator(getQuery() + ">=", toDB(value), true);
    }

    public Operator isNull() {
        return new Operator(getQuery() + " IS NULL", null, false);
    }

    /** The value as stored: booleans as 1 or 0, enums by name. */
    protected Object toDB(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return value instanceof Enum ? ((Enum<?>) value).name() : value;
    }
}
