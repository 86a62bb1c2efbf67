/*
 * Insertion-ordered String-to-Object map whose put returns the map itself so calls can be chained,
 * with a typed lookup that takes a fallback value.
 */
package com.weltania.android.utils;

import android.support.annotation.Keep;

import java.util.LinkedHashMap;

@Keep
public class BRHashMap extends LinkedHashMap<String, Object> {
    @Keep
    public BRHashMap() {
        super();
    }

    @Keep
    public BRHashMap(String key, Object value) {
        put(key, value);
    }

    @Override
    @Keep
    public BRHashMap put(String key, Object value) {
        super.put(key, value);
        return this;
    }

    @Keep
    public <T> T get(String key, T defaultValue) {
        try {
            if (containsKey(key)) {
                return (T) super.get(key);
            } else {
                return defaultValue;
            }
        } catch (Throwable ex) {
            return defaultValue;
        }
    }
}
