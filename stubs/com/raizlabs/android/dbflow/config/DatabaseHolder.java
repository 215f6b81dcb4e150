// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: the base of the
// generated holder: the type converters and the databases with the tables each holds.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.TypeConverter;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class DatabaseHolder {
    protected final Map<Class<?>, TypeConverter> typeConverters = new HashMap<>();
    private final Map<Class<?>, DatabaseDefinition> databaseForTable = new HashMap<>();
    private final Set<DatabaseDefinition> databaseDefinitions = new LinkedHashSet<>();

    public TypeConverter getTypeConverterForClass(Class<?> clazz) {
        return typeConverters.get(clazz);
    }

    public void putDatabaseForTable(Class<?> table, DatabaseDefinition databaseDefinition) {
        databaseForTable.put(table, databaseDefinition);
        databaseDefinitions.add(databaseDefinition);
    }

    public DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return databaseForTable.get(table);
    }

    public Collection<DatabaseDefinition> getDatabaseDefinitions() {
        return databaseDefinitions;
    }
}
