/*
 * Runs one shared repeating callback on the main thread. getInstance lazily makes a single
 * RxTimer, and interval starts a daemon fixed-rate timer whose ticks are posted to the main
 * thread. cancel stops that timer so a later interval call can start a new one.
 */
package com.sellalia.shipper.assister.particle.rx_timer

import androidx.arch.core.executor.ArchTaskExecutor
import com.sellalia.shipper.assister.shipper.Shipper
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

class RxTimer private constructor() {
    private var timer: Timer? = null

    /**
     * While true, interval returns at once, so the first call's period and callback stay in effect
     * until cancel resets this flag.
     */
    private var isInterval = false
    fun cancel() {
        isInterval = false
        if (null != timer) {
            timer!!.cancel()
        }
        timer = null
    }

    fun interval(milliSeconds: Long, call: ((milliSeconds: Long) -> Unit)) {
        if (isInterval) {
            return
        }
        isInterval = true
        // The first tick fires immediately (delay 0), then every milliSeconds, and the thread name
        // embeds the configurator's gameId.
        timer = fixedRateTimer("RxTimer_${Shipper.getConfigurator().gameId}", true, 0, milliSeconds,
                action = {
                    ArchTaskExecutor.getInstance().executeOnMainThread {
                        // The callback receives the current wall-clock time, not the period.
                        call.invoke(System.currentTimeMillis())
                    }
                })
    }

    companion object {
        private const val TAG = "RxTimer"
        @JvmStatic
        fun getInstance(): RxTimer {
            if (mRxTimer == null) {
                mRxTimer = RxTimer()
            }
            return mRxTimer!!
        }

        private var mRxTimer: RxTimer? = null
    }
}
