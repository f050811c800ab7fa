package com.selvatro.sample.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value storage of the logged-in user's data in one SharedPreferences file.
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    private SPUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the value by its runtime type. A null value (a missing bean field) is stored as "".
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object == null ? "" : object.toString());
        }
        editor.apply();
    }

    /**
     * Reads the value as the default's type (String, Integer, Boolean, Float or Long). A value
     * stored under another type is converted; one that can't be converted gives the default.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        Object value = sp(context).getAll().get(key);
        if (value == null) {
            return defaultObject;
        }
        if (defaultObject == null || defaultObject.getClass().isInstance(value)) {
            return value;
        }
        String text = value.toString().trim();
        try {
            if (defaultObject instanceof String) {
                return value.toString();
            } else if (defaultObject instanceof Integer) {
                return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text);
            } else if (defaultObject instanceof Long) {
                return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text);
            } else if (defaultObject instanceof Float) {
                return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(text);
            } else if (defaultObject instanceof Boolean) {
                if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
                    return Boolean.parseBoolean(text);
                }
            }
        } catch (NumberFormatException e) {
            // falls through to the default
        }
        return defaultObject;
    }

    /**
     * Removes every stored value.
     */
    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }
}
