// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: a model that writes
// itself through its table's adapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

@SuppressWarnings("unchecked")
public class BaseModel {
    /** transient: Gson and Java serialization leave it out. */
    private transient ModelAdapter modelAdapter;

    private ModelAdapter adapter() {
        if (modelAdapter == null) {
            modelAdapter = FlowManager.getModelAdapter(getClass());
        }
        return modelAdapter;
    }

    public boolean save() {
        return adapter().save(this);
    }

    /** The new row id, or -1. */
    public long insert() {
        return adapter().insert(this);
    }

    public boolean update() {
        return adapter().update(this);
    }

    public boolean delete() {
        return adapter().delete(this);
    }

    public boolean exists() {
        return adapter().exists(this);
    }
}
