package com.app.fotogis.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.inverce.mod.core.IM;

/**
 * App settings. Each value lives in a shared preferences file, so it survives restarts.
 */
public class Cfg {

    public static class Api {
        /**
         * The project's API server, set from the project lookup. Null until the first lookup, and
         * Rest then uses its test backend.
         */
        public static final Value<String> SERVER = new Value<>("cfg", "api.server", null);
    }

    public static class Upload {
        /**
         * Whether photos may be uploaded while the device is on mobile data.
         */
        public static final Value<Boolean> USE_MOBILE_DATA = new Value<>("cfg", "upload.use_mobile_data", true);
    }

    /**
     * One preference of type String, Boolean or Integer. Setting null removes it, so get returns
     * the default again.
     */
    public static class Value<T> {
        private final String file;
        private final String key;
        private final T defaultValue;

        public Value(String file, String key, T defaultValue) {
            this.file = file;
            this.key = key;
            this.defaultValue = defaultValue;
        }

        private SharedPreferences prefs() {
            return IM.context().getSharedPreferences(file, Context.MODE_PRIVATE);
        }

        @SuppressWarnings("unchecked")
        public T get() {
            Object value = prefs().getAll().get(key);
            return value != null ? (T) value : defaultValue;
        }

        public void set(T value) {
            SharedPreferences.Editor editor = prefs().edit();
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else {
                editor.putString(key, value.toString());
            }
            editor.apply();
        }
    }
}
