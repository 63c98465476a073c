// Stand-in for MMKV (com.tencent:mmkv, whose native library cannot load on the JVM), over
// SharedPreferences: each mmapID is one preferences file, written at once on every encode, so
// values outlive the instance and the process. The file is looked up in the context last given to
// initialize, so an instance kept across a new initialize reads the new one.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static Context appContext;
    private final String name;

    private MMKV(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Succeeds before initialize here, and the first read or write then fails; the library throws
     * in mmkvWithID when initialize has not run.
     */
    public static MMKV mmkvWithID(String mmapID) {
        return new MMKV("mmkv_" + mmapID);
    }

    public boolean encode(String key, boolean value) {
        return prefs().edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, String value) {
        return prefs().edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }
}
