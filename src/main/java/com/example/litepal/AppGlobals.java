/*
 * Lazily obtains the process Application by calling ActivityThread.currentApplication through
 * reflection and keeps it in a static field for later calls. Before the first lookup, it sets the
 * mHiddenApiWarningShown field of the current ActivityThread to true. Each reflective step catches
 * and prints its exceptions instead of throwing.
 */
package com.example.litepal;

import android.annotation.SuppressLint;
import android.app.Application;

import com.blankj.utilcode.util.ReflectUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppGlobals {
	private static Application sApplication;


	/**
	 * Android 9.0 之上需要动态监测隐API
	 * 可以做成开关，也可以把这个方法放到Application onCreate()方法中，目前我直接放到了getApplication()方法上
	 */
	private static void closeAndroidPDialog() {
		try {
			Class aClass = ReflectUtils.reflect("android.content.pm.PackageParser$Package").get();
			Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
			declaredConstructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The static currentActivityThread is invoked to get the instance whose flag is set; any
		// failure here is printed and ignored.
		try {
			Class cls = ReflectUtils.reflect("android.app.ActivityThread").get();
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			Object activityThread = declaredMethod.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@SuppressLint("PrivateApi")
	public static Application getApplication() {
		// The lookup runs again on any call while the field is still null, and the check is not
		// synchronized.
		if (sApplication == null) {
			try {
				closeAndroidPDialog();
				Class<?> acTClass = Class.forName("android.app.ActivityThread");
				Method acTMethod = acTClass.getMethod("currentApplication");
				// invoke gets a null receiver because currentApplication is a static method.
				sApplication = (Application) acTMethod.invoke(null);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sApplication;
	}

}
