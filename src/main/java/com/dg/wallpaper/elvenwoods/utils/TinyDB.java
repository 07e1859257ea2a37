package com.dg.wallpaper.elvenwoods.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Small store over the app's default preferences file; a list is kept as one joined string.
 */
public class TinyDB {

    private static final String SEPARATOR = "\u201a\u2017\u201a";

    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns the stored list, or an empty list when the key is absent.
     */
    public ArrayList<String> getListString(String key) {
        return new ArrayList<>(Arrays.asList(TextUtils.split(preferences.getString(key, ""), SEPARATOR)));
    }

    public void putListString(String key, ArrayList<String> stringList) {
        checkForNullKey(key);
        preferences.edit().putString(key, TextUtils.join(SEPARATOR, stringList)).apply();
    }

    public void checkForNullKey(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
    }
}
