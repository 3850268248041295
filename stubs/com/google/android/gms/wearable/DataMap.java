/* Stand-in for Google Play services' DataMap: a map of typed values by key. */
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DataMap {
    private final Map<String, Object> values = new HashMap<>();

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public void putAll(DataMap dataMap) {
        values.putAll(dataMap.values);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    /** False when the key is missing or holds another type. */
    public boolean getBoolean(String key) {
        Object value = values.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /** Null when the key is missing or holds another type. */
    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }
}
