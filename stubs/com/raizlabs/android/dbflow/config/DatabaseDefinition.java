// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: the base of a
// generated database: its adapters, its migrations by version, and the OpenHelper that opens its
// file.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class DatabaseDefinition {
    private final Map<Class<?>, ModelAdapter<?>> modelAdapters = new LinkedHashMap<>();
    private final Map<Integer, List<AlterTableMigration<?>>> migrations = new HashMap<>();
    private OpenHelper openHelper;

    protected void addModelAdapter(ModelAdapter<?> modelAdapter, DatabaseHolder holder) {
        holder.putDatabaseForTable(modelAdapter.getModelClass(), this);
        modelAdapters.put(modelAdapter.getModelClass(), modelAdapter);
    }

    /** The migration runs when the file is upgraded from a version below this one. */
    protected void addMigration(int version, AlterTableMigration<?> migration) {
        if (!migrations.containsKey(version)) {
            migrations.put(version, new ArrayList<AlterTableMigration<?>>());
        }
        migrations.get(version).add(migration);
    }

    public abstract boolean isForeignKeysSupported();

    public abstract boolean backupEnabled();

    public abstract boolean areConsistencyChecksEnabled();

    public abstract Class<?> getAssociatedDatabaseClassFile();

    public abstract int getDatabaseVersion();

    public abstract String getDatabaseName();

    /** The file name: the database name with ".db". */
    public String getDatabaseFileName() {
        return getDatabaseName() + ".db";
    }

    public Collection<ModelAdapter<?>> getModelAdapters() {
        return modelAdapters.values();
    }

    public Map<Integer, List<AlterTableMigration<?>>> getMigrations() {
        return migrations;
    }

    @SuppressWarnings("unchecked")
    public <T> ModelAdapter<T> getModelAdapterForTable(Class<T> table) {
        return (ModelAdapter<T>) modelAdapters.get(table);
    }

    /** The config's OpenHelperCreator makes the helper (the app always gives one). */
    public synchronized OpenHelper getHelper() {
        if (openHelper == null) {
            openHelper = FlowManager.getConfig().getDatabaseConfig(getAssociatedDatabaseClassFile()).getHelperCreator().createHelper(this, null);
        }
        return openHelper;
    }

    public DatabaseWrapper getWritableDatabase() {
        return getHelper().getDatabase();
    }

    synchronized void close() {
        if (openHelper != null) {
            openHelper.closeDB();
            openHelper = null;
        }
    }
}
