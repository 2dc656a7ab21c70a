/*
 * Reads and writes values in named private SharedPreferences files through the app context,
 * storing objects as Gson JSON strings under a key.
 */
package com.sysator.cicada.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sysator.cicada.CicadaApp;

public class SharedPreferenceUtils {
    public static <T> T readObject(String fileName, String key, Class<T> clazz) {
        SharedPreferences preferences = CicadaApp.getMyApplicationContext().getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        // A missing key yields null without invoking Gson.
        String result = preferences.getString(key, null);
        if (result == null) {
            return null;
        } else {
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(result, clazz);
        }
    }

    /**
     * Returns the stored string as is; a value saved by writeObject is JSON, so writing the String
     * abc reads back as "abc" with the quotes.
     */
    public static String readObject(String fileName, String key) {
        SharedPreferences preferences = CicadaApp.getMyApplicationContext().getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        String result = preferences.getString(key, null);
        if (result == null) {
            return null;
        } else {
            return result;
        }
    }

    public static <T> void writeObject(String fileName, String key, T value) {
        SharedPreferences preferences = CicadaApp.getMyApplicationContext().getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following read sees the new value.
        preferences.edit().putString(key, json).apply();
    }

    public static SharedPreferences get(String fileName) {
        SharedPreferences preferences = CicadaApp.getMyApplicationContext().getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return preferences;
    }

}
