/*
 * Produces a device identifier that stays stable once created. getUUID first returns any value
 * cached in ShipperSp. Otherwise it hashes the Android ID and the hardware serial, leaving out
 * placeholder values. When neither value is usable it falls back to a random UUID kept in Store,
 * under a key that includes the game id. The result is always cached back into ShipperSp.
 */
package com.sellalia.shipper.assister.funs.particle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.sellalia.shipper.assister.funs.models.ShipperSp;
import com.sellalia.shipper.assister.funs.shipper_caver.ShipperCaver;

import java.util.UUID;

public class DeviceUtil {
    public static final String CHAR_TYPE = "utf-8";
    public static final String UUID_FILE_NAME = "gameUUID.txt";
    public static final String NORMAL_ANDROID_ID = "9774d56d682e549c";

    private static String generateUUID() {
        // The constant is only a key prefix here, so each game id gets its own stored random id.
        String saveString = UUID_FILE_NAME + "-" + ShipperCaver.getInstance().getGameId();

        // Store returns "" for a missing key, so an empty value means no id has been made yet for
        // this game.
        if (TextUtils.isEmpty(Store.getInstance().getCustomAppProfile(saveString))) {
            String uuidStr = UUID.randomUUID().toString();
            String md5 = MD5Util.toMd5(uuidStr);
            Store.getInstance().addCustomAppProfile(saveString, md5);
            return md5;
        } else {
            return Store.getInstance().getCustomAppProfile(saveString);
        }
    }

    @SuppressLint("HardwareIds")
    public static String getUUID(Context context) {

        String uuid;
        if (TextUtils.isEmpty(ShipperSp.getUuid())) {
            String serial = android.os.Build.SERIAL;
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            StringBuilder sb = new StringBuilder();
            // An Android ID equal to the excluded constant is skipped so that it does not feed the
            // hash.
            if (!TextUtils.isEmpty(androidID) && !NORMAL_ANDROID_ID.equals(androidID)) {
                sb.append(androidID);
            }
            if (!TextUtils.isEmpty(serial) && !Build.UNKNOWN.equals(serial)) {
                sb.append(serial);
            }
            // The builder is empty only when both sources were missing or excluded.
            if (TextUtils.isEmpty(sb.toString())) {
                uuid = generateUUID();
            } else {
                // The concatenated ID and serial are hashed, giving 32 hex characters like the
                // fallback path.
                uuid = MD5Util.toMd5(sb.toString());
            }
            ShipperSp.setUuid(uuid);

        } else {
            uuid = ShipperSp.getUuid();
        }
        return uuid;
    }
}
