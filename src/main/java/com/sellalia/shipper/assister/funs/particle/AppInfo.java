/*
 * Reads app identity and per-build settings. The app name, version and package come from AppUtils,
 * and the other values are meta-data keys in the application manifest read through MetaDataUtils.
 * Each getter reads afresh on every call and keeps no state.
 */
package com.sellalia.shipper.assister.funs.particle;

import android.content.Context;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.MetaDataUtils;

public class AppInfo {

    public static String getAppName(Context context) {
        return AppUtils.getAppName();
    }

    public static String getAppVersionName(Context context) {
        return AppUtils.getAppVersionName();
    }

    public static String getPackageName(Context context) {
        return AppUtils.getAppPackageName();
    }

    /**
     * Returns whatever MetaDataUtils reports for the key, which may be null or empty when the
     * manifest has no such entry.
     */
    public static String lineAppId(Context context){
        return MetaDataUtils.getMetaDataInApp("LineAppId");
    }

    //get gamekey,gameid,baseUrl from manifeast
    public static String gameKey(Context context){
        return MetaDataUtils.getMetaDataInApp("GameKey");
    }

    public static String gameId(Context context){
        return MetaDataUtils.getMetaDataInApp("GameID");
    }

    public static String baseUrlCrypt(Context context){
        return MetaDataUtils.getMetaDataInApp("BaseUrl");
    }

    public static String gameChannel(Context context){
        return MetaDataUtils.getMetaDataInApp("mina_to_channel");
    }

    public static String gameVersion(Context context){
        return MetaDataUtils.getMetaDataInApp("mina_to_game_version");
    }

    public static String boxPackageName(Context context){
        return MetaDataUtils.getMetaDataInApp("BoxPackageName");
    }
}
