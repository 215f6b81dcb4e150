// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: a saver for tables
// whose key SQLite assigns: a model without a key yet is inserted without it and then gets the new
// row id.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class AutoIncrementModelSaver<T> extends ModelSaver<T> {
    @Override
    public long insert(T model, DatabaseWrapper wrapper) {
        Number id = modelAdapter.getAutoIncrementingId(model);
        if (id == null || id.longValue() <= 0) {
            return super.insert(model, wrapper);
        }
        DatabaseStatement statement = new DatabaseStatement(wrapper, modelAdapter.getCompiledStatementQuery());
        modelAdapter.bindToStatement(statement, model);
        return inserted(model, statement.executeInsert());
    }
}
