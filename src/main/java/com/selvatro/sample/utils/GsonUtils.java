package com.selvatro.sample.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    private GsonUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * @return the object read from the JSON text, or null when the text is empty or not JSON of
     * that shape
     */
    public static <T> T json2T(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
