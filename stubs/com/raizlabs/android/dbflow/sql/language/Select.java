// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: the start of a
// SELECT or DELETE, before its table is known.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select {
    private final String verb;
    private final IProperty[] properties;
    private boolean distinct;

    Select(String verb, IProperty[] properties) {
        this.verb = verb;
        this.properties = properties;
    }

    public Select distinct() {
        distinct = true;
        return this;
    }

    public <T> Where<T> from(Class<T> table) {
        StringBuilder head = new StringBuilder(verb).append(distinct ? "DISTINCT " : "");
        for (int i = 0; properties != null && i < properties.length; i++) {
            head.append(i > 0 ? "," : "").append(properties[i].getQuery());
        }
        if (properties != null && properties.length == 0) {
            head.append('*');
        }
        return new Where<>(head.append(" FROM ").toString(), table);
    }
}
