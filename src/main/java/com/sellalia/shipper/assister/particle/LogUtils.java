/*
 * Logcat wrappers gated by the public mLogB switch. Each one drops empty messages, logs the rest
 * at its level, and passes the message to writeToFile.
 */
package com.sellalia.shipper.assister.particle;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
    private static final String LOG_TAG = "LogUtils";
    /**
     * Public and mutable: setting it to false silences every method here at once.
     */
    public static boolean mLogB = true;
    public static void d(String info) {
        // Null or empty messages return before anything is logged.
        if (TextUtils.isEmpty(info) || !mLogB) {
            return;
        }
        if (mLogB) {
            Log.d("LogUtils", info);
            writeToFile(info);
        }
    }
    public static void i(String info) {
        if (TextUtils.isEmpty(info) || !mLogB) {
            return;
        }
        if (mLogB) {
            Log.i("LogUtils", info);
            writeToFile(info);
        }
    }

    public static void e(String info) {
        if (TextUtils.isEmpty(info) || !mLogB) {
            return;
        }
        if (mLogB) {
            Log.e("LogUtils", info);
            writeToFile(info);
        }
    }

    /**
     * Same as d(String) but under the caller's tag; writeToFile still gets only the message.
     */
    public static void d(String tag, String info){
        if (TextUtils.isEmpty(info) || !mLogB) {
            return;
        }
        if (mLogB) {
            Log.d(tag, info);
            writeToFile(info);
        }
    }

    private static void writeToFile(String info) {
    }
}
