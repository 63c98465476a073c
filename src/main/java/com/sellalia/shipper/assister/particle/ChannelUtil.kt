/*
 * Reads the distribution channel from the installed APK's zip entries and keeps it for later
 * calls.
 */
package com.sellalia.shipper.assister.particle

import android.content.Context
import java.util.zip.ZipFile

/**
 * The channel written into the APK as an empty entry "META-INF/channel_<name>"; null when the
 * APK carries none.
 */
object ChannelUtil {
    private const val PREFIX = "META-INF/channel_"
    /**
     * Shared by all callers. It stays null when no entry is found, so every later call scans the
     * APK again.
     */
    private var mChannel: String? = null

    @JvmStatic
    fun getChannel(context: Context): String? {
        mChannel?.let { return it }
        try {
            ZipFile(context.applicationInfo.sourceDir).use { zip ->
                for (entry in zip.entries()) {
                    // The first matching entry wins: "META-INF/channel_abc" gives "abc".
                    if (entry.name.startsWith(PREFIX)) {
                        mChannel = entry.name.substring(PREFIX.length)
                        break
                    }
                }
            }
        } catch (e: Exception) {
            // A failure to open or read the APK is only logged. The call then returns whatever was
            // cached, which is null on first use.
            e.printStackTrace()
        }
        return mChannel
    }
}
