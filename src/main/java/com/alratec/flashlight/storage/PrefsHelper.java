/*
 * Process-wide singleton wrapping one SharedPreferences file and one editor taken from it. init
 * must run before any getter or setter, since both fields stay null until then; later init calls
 * are ignored, so the first file name given wins. Each put writes its single value and saves it at
 * once through commitEditor.
 */
package com.alratec.flashlight.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class PrefsHelper {

    private static final PrefsHelper instance = new PrefsHelper();

    private SharedPreferences prefs;
    /**
     * The same editor is reused by every put from init onward.
     */
    private SharedPreferences.Editor editor;

    @NonNull
    public static PrefsHelper getInstance() {
        return instance;
    }

    @SuppressLint("CommitPrefEdits")
    public void init(@NonNull Context context, String prefsName) {
        if (prefs != null) {
            return;
        }
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    private PrefsHelper() {

    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        commitEditor(editor);
    }

    public void putBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        commitEditor(editor);
    }

    public void putInt(String key, Integer value) {
        editor.putInt(key, value);
        commitEditor(editor);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        commitEditor(editor);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public Boolean getBoolean(String key, Boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public Integer getInt(String key, Integer defValue) {
        return prefs.getInt(key, defValue);
    }

    public Long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    /**
     * Saves both asynchronously with apply and synchronously with commit on the same editor;
     * commit blocks the calling thread until the write completes.
     */
    public static void commitEditor(@NonNull SharedPreferences.Editor editor) {
        editor.apply();
        editor.commit();
    }
}
