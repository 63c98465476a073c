/*
 * Device and locale helpers for the shipper code. getUUID yields a stable device id and caches it
 * in ShipperSp. It hashes ANDROID_ID and the build serial when they are usable, and otherwise
 * falls back to generateUUID's random per-game value. Other helpers check mobile numbers against
 * CHECK_MOBILE, build a country record from the app language, and push Shipper.local() into a
 * context's resources. Two more save and read one crash string through ABuff.
 */
package com.sellalia.shipper.assister.particle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.blankj.utilcode.util.LanguageUtils;
import com.sellalia.shipper.assister.dial_code.CountryCodingV2;
import com.sellalia.shipper.assister.dial_code.CountryUtils;
import com.sellalia.shipper.assister.funs.models.ShipperSp;
import com.sellalia.shipper.assister.funs.particle.MD5Util;
import com.sellalia.shipper.assister.funs.particle.Store;
import com.sellalia.shipper.assister.funs.particle.buff.ABuff;
import com.sellalia.shipper.assister.shipper.Shipper;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KKUtil {
    public static final String CHAR_TYPE = "utf-8";
    /**
     * Eleven digits: a 1, then 3 to 9, then eight more, so 13812345678 matches while 12812345678
     * and 1381234567 do not.
     */
    public static final String CHECK_MOBILE = "^((13[0-9])|(15[0-9])|(18[0-9])|(14[0-9])|(17[0-9])|(16[0-9])|(19[0-9]))\\d{8}$";
    /**
     * ANDROID_ID value that getUUID ignores as unusable.
     */
    public static final String NORMAL_ANDROID_ID = "9774d56d682e549c";

    public static boolean checkMobile(String phone) {
        // The pattern is compiled on every call, matches() needs the whole string to fit, and a
        // null phone throws NullPointerException.
        Pattern pattern = Pattern.compile(CHECK_MOBILE);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    public static CountryCodingV2 createCurrentCountryCode() {
        Locale local = LanguageUtils.getAppContextLanguage();
        String countryCodeLan = CountryUtils.getCountryCodeByLanguage(local);
        String countryName = local.getDisplayCountry(Shipper.local());
        //国家英文名
        String countryEnName = local.getDisplayCountry(Locale.US);
        // The dial code comes from the language locale, the country is named in Shipper's locale
        // and in US English, and the other fields are left empty or null.
        return new CountryCodingV2(countryCodeLan, local.getCountry(), countryEnName, countryName, "", "", null);
    }

    @SuppressLint("MissingPermission")
    public static String getUUID(Context ctx) {
        String uuid;
        // Device ids are read only when nothing is cached; later calls return the stored id, so it
        // stays fixed even if those ids change.
        if (TextUtils.isEmpty(ShipperSp.getUuid())) {
            String serial = Build.SERIAL;
            String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            StringBuilder sb = new StringBuilder();
            // With ANDROID_ID "abc" and serial "unknown", only "abc" is kept and then hashed.
            if (!TextUtils.isEmpty(androidId) && !NORMAL_ANDROID_ID.equals(androidId)) {
                sb.append(androidId);
            }
            if (!TextUtils.isEmpty(serial) && !"unknown".equals(serial)) {
                sb.append(serial);
            }
            // Fall back to a random id stored per game when no device id is usable
            if (TextUtils.isEmpty(sb.toString())) {
                uuid = generateUUID();
            } else {
                uuid = MD5Util.toMd5(sb.toString());
            }
            ShipperSp.setUuid(uuid);
        } else {
            uuid = ShipperSp.getUuid();
        }
        return uuid;
    }

    public static final String UUID_FILE_NAME = "gameUUID.txt";

    private static String generateUUID() {
        // The key is the file name plus the game id, for example "gameUUID.txt-7" for game 7, so
        // each game gets its own random id, reused once stored.
        final String saveKey = UUID_FILE_NAME + "-" + Shipper.getConfigurator().getGameId();
        if (TextUtils.isEmpty(Store.getInstance().getCustomAppProfile(saveKey))) {
            String uuid = MD5Util.toMd5(UUID.randomUUID().toString());
            Store.getInstance().addCustomAppProfile(saveKey, uuid);
            return uuid;
        }
        return Store.getInstance().getCustomAppProfile(saveKey);
    }

    public static void updateLocale(Context c) {
        Resources resources = c.getResources();
        Configuration cf = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        cf.setLocale(Shipper.local());
        resources.updateConfiguration(cf, dm);
    }

    public static final String CrashSave = "WuYiUtil_CrashSave";

    public static void saveCrash(String str) {
        // Stored under the single CrashSave key that getCrashInfo reads.
        ABuff.get().put(CrashSave, str);
    }

    public static String getCrashInfo() {
        return ABuff.get().getAsString(CrashSave);
    }
}
