// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: a Boolean stored as
// INTEGER 1 or 0, null as NULL.
package com.raizlabs.android.dbflow.converter;

public class BooleanConverter extends TypeConverter<Integer, Boolean> {
    @Override
    public Integer getDBValue(Boolean model) {
        return model == null ? null : model ? 1 : 0;
    }

    @Override
    public Boolean getModelValue(Integer data) {
        return data == null ? null : data == 1;
    }
}
