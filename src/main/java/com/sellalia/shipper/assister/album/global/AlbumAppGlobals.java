/*
 * Finds and caches the running Application by calling hidden framework methods through reflection,
 * so album code can reach a Context without one being passed in. getContext is the single entry
 * point. On its first call it runs closeAndroidPDialog to set the ActivityThread warning flag, and
 * only then asks ActivityThread for the current application.
 */
package com.sellalia.shipper.assister.album.global;

import android.app.Application;

import com.blankj.utilcode.util.ReflectUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AlbumAppGlobals {
    /**
     * Cached after the first successful lookup. If reflection fails it stays null, so the lookup
     * runs again on the next call.
     */
    private static Application sApplication;

    // Suppresses the hidden API warning dialog shown on Android P by marking it as already shown.
    private static void closeAndroidPDialog() {
        try {
            Class aClass = ReflectUtils.reflect("android.content.pm.PackageParser$Package").get();
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = ReflectUtils.reflect("android.app.ActivityThread").get();
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so invoke takes null as its receiver; the returned
            // instance is the object whose flag is set below.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Resolves the application instance through ActivityThread.currentApplication().
    public static Application getContext() {
        // The media readers call getContext().getString and getContentResolver() directly, so a
        // null result here surfaces in them as a NullPointerException.
        if (sApplication == null) {
            try {
                closeAndroidPDialog();
                Class atClass = Class.forName("android.app.ActivityThread");
                sApplication = (Application) atClass.getMethod("currentApplication").invoke(null, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sApplication;
    }
}
