// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: writes one model row
// through the adapter's statements.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Rows are written here without notifying any listener, unlike DBFlow 4, whose ModelSaver sends a
 * model-change notification after each successful save, insert, update or delete.
 */
public class ModelSaver<T> {
    protected ModelAdapter<T> modelAdapter;

    public void setModelAdapter(ModelAdapter<T> modelAdapter) {
        this.modelAdapter = modelAdapter;
    }

    /** Updates the row when it exists and the update changes it, else inserts it. */
    public boolean save(T model, DatabaseWrapper wrapper) {
        return modelAdapter.exists(model, wrapper) && update(model, wrapper) || insert(model, wrapper) > -1;
    }

    public long insert(T model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = new DatabaseStatement(wrapper, modelAdapter.getInsertStatementQuery());
        modelAdapter.bindToInsertStatement(statement, model, 0);
        return inserted(model, statement.executeInsert());
    }

    protected long inserted(T model, long id) {
        if (id > -1) {
            modelAdapter.updateAutoIncrement(model, id);
        }
        return id;
    }

    public boolean update(T model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = new DatabaseStatement(wrapper, modelAdapter.getUpdateStatementQuery());
        modelAdapter.bindToUpdateStatement(statement, model);
        return statement.executeUpdateDelete() != 0;
    }

    public boolean delete(T model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = new DatabaseStatement(wrapper, modelAdapter.getDeleteStatementQuery());
        modelAdapter.bindToDeleteStatement(statement, model);
        boolean deleted = statement.executeUpdateDelete() != 0;
        if (deleted) {
            modelAdapter.updateAutoIncrement(model, 0);
        }
        return deleted;
    }
}
