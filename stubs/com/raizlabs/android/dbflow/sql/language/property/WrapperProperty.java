// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: a column whose model
// type (V) differs from its stored type (T).
package com.raizlabs.android.dbflow.sql.language.property;

public class WrapperProperty<T, V> extends Property<V> {
    public WrapperProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }

    /** The same column, compared with stored values. */
    public Property<T> invertProperty() {
        return new Property<>(table, columnName);
    }
}
