package com.weltania.android.utils;

import android.support.annotation.Keep;

import com.google.gson.Gson;

/**
 * JSON text to and from the SDK's beans and data classes.
 */
@Keep
public final class BRJson {

    private static final Gson gson = new Gson();

    private BRJson() {
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
