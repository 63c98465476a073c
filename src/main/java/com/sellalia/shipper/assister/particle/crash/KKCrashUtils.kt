/*
 * Records the stack trace of any uncaught exception and then lets the previously installed handler
 * act as it would have. It is installed once through the shared instance's init.
 */
package com.sellalia.shipper.assister.particle.crash

import android.content.Context
import com.sellalia.shipper.assister.particle.KKUtil
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Catches uncaught exceptions, stores the stack trace through KKUtil.saveCrash, then hands the
 * exception on to the handler that was installed before.
 */
class KKCrashUtils private constructor() : Thread.UncaughtExceptionHandler {
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null

    companion object {
        /**
         * A single lazily made instance, so init called from several places installs the same
         * handler.
         */
        val instance: KKCrashUtils by lazy { KKCrashUtils() }
    }

    fun init(context: Context) {
        // Without this check, a second init would store this handler as its own previous one, and
        // uncaughtException would then call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() === this) return
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            val writer = StringWriter()
            e.printStackTrace(PrintWriter(writer))
            // Each entry has the time in milliseconds and the thread name on the first line,
            // followed by the trace.
            KKUtil.saveCrash("${System.currentTimeMillis()} ${t.name}\n$writer")
        } catch (ignored: Exception) {
        }
        // The previous handler runs even when saving threw an Exception, because the catch above
        // swallows it. With no previous handler, nothing further happens here.
        mDefaultHandler?.uncaughtException(t, e)
    }
}
