/*
 * Lazily created singleton that answers environment checks. The channel checks compare AppInfo's
 * game channel for the Shipper context against fixed names, and isEmulator returns a preset flag.
 */
package com.sellalia.shipper.assister.particle;

import com.sellalia.shipper.assister.funs.particle.AppInfo;
import com.sellalia.shipper.assister.shipper.Shipper;

public class HttpImpl {
    public boolean isShowHintUserInfo = false;

    /**
     * Final and set to -1, so isEmulator always returns -1.
     */
    private final int isOnEmulator = -1;

    private HttpImpl() {
    }

    public static HttpImpl getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The JVM builds this holder on the first getInstance call, giving thread-safe lazy creation
     * without locking.
     */
    private static class LazyHolder {
        private static final HttpImpl INSTANCE = new HttpImpl();
    }


    public boolean isAndroidChannel() {
        String channelName = AppInfo.gameChannel(Shipper.getContext());
        // Exact, case-sensitive match, so a null channel gives false.
        return "android".equals(channelName);
    }

    public int isEmulator() {
        return isOnEmulator;
    }

    public boolean isGoogleChannel() {
        String channelName = AppInfo.gameChannel(Shipper.getContext());
        return "Google".equals(channelName);
    }
}
