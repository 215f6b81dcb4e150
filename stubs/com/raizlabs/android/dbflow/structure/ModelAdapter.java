// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: the base of the
// generated *_Table adapters: their per-table SQL, bindings and cursor reads, and the row
// operations built on them.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Collection;

/**
 * Every row operation goes through one ModelSaver, made on first use and given this adapter, and
 * runs on the definition's writable database unless a wrapper is passed; the *All methods just
 * call the saver once per model, with no shared transaction or compiled statement, and load
 * re-selects the row by getPrimaryConditionClause, leaving the model as it was when no row
 * matches.
 */
public abstract class ModelAdapter<T> {
    private final DatabaseDefinition databaseDefinition;
    private ModelSaver<T> modelSaver;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public abstract Class<T> getModelClass();

    public abstract T newInstance();

    /** The table name in backticks. */
    public abstract String getTableName();

    public abstract Property getProperty(String columnName);

    public abstract IProperty[] getAllColumnProperties();

    public abstract void bindToInsertValues(ContentValues values, T model);

    /** Binds the columns of getInsertStatementQuery, shifted by start. */
    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    public abstract void bindToUpdateStatement(DatabaseStatement statement, T model);

    public abstract void bindToDeleteStatement(DatabaseStatement statement, T model);

    public abstract void loadFromCursor(FlowCursor cursor, T model);

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract OperatorGroup getPrimaryConditionClause(T model);

    public abstract String getCreationQuery();

    /** The INSERT of every column, the key included. */
    public abstract String getCompiledStatementQuery();

    public abstract String getUpdateStatementQuery();

    public abstract String getDeleteStatementQuery();

    /** The INSERT that save and insert run; tables with an assigned key leave the key out. */
    public String getInsertStatementQuery() {
        return getCompiledStatementQuery();
    }

    public void bindToContentValues(ContentValues values, T model) {
        bindToInsertValues(values, model);
    }

    /** Binds every column of getCompiledStatementQuery. */
    public void bindToStatement(DatabaseStatement statement, T model) {
        bindToInsertStatement(statement, model, 0);
    }

    public ModelSaver<T> createSingleModelSaver() {
        return new ModelSaver<>();
    }

    public void updateAutoIncrement(T model, Number id) {
    }

    public Number getAutoIncrementingId(T model) {
        return null;
    }

    public String getAutoIncrementingColumnName() {
        return null;
    }

    private synchronized ModelSaver<T> saver() {
        if (modelSaver == null) {
            modelSaver = createSingleModelSaver();
            modelSaver.setModelAdapter(this);
        }
        return modelSaver;
    }

    private DatabaseWrapper database() {
        return databaseDefinition.getWritableDatabase();
    }

    public boolean save(T model) {
        return saver().save(model, database());
    }

    public boolean save(T model, DatabaseWrapper wrapper) {
        return saver().save(model, wrapper);
    }

    /** The new row id, or -1. */
    public long insert(T model) {
        return saver().insert(model, database());
    }

    public long insert(T model, DatabaseWrapper wrapper) {
        return saver().insert(model, wrapper);
    }

    public boolean update(T model) {
        return saver().update(model, database());
    }

    public boolean update(T model, DatabaseWrapper wrapper) {
        return saver().update(model, wrapper);
    }

    public boolean delete(T model) {
        return saver().delete(model, database());
    }

    public boolean delete(T model, DatabaseWrapper wrapper) {
        return saver().delete(model, wrapper);
    }

    public boolean exists(T model) {
        return exists(model, database());
    }

    /** Reads the model's row again into the model, found by its key. */
    public void load(T model) {
        try (FlowCursor cursor = SQLite.select().from(getModelClass()).where(getPrimaryConditionClause(model)).query()) {
            if (cursor.moveToFirst()) {
                loadFromCursor(cursor, model);
            }
        }
    }

    public void saveAll(Collection<T> models) {
        saveAll(models, database());
    }

    public void saveAll(Collection<T> models, DatabaseWrapper wrapper) {
        for (T model : models) {
            saver().save(model, wrapper);
        }
    }

    public void insertAll(Collection<T> models) {
        insertAll(models, database());
    }

    public void insertAll(Collection<T> models, DatabaseWrapper wrapper) {
        for (T model : models) {
            saver().insert(model, wrapper);
        }
    }

    public void updateAll(Collection<T> models) {
        updateAll(models, database());
    }

    public void updateAll(Collection<T> models, DatabaseWrapper wrapper) {
        for (T model : models) {
            saver().update(model, wrapper);
        }
    }

    public void deleteAll(Collection<T> models) {
        deleteAll(models, database());
    }

    public void deleteAll(Collection<T> models, DatabaseWrapper wrapper) {
        for (T model : models) {
            saver().delete(model, wrapper);
        }
    }
}
