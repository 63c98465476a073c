/*
 * Callback that TimerDelegate runs on the main thread when counting passes the set duration.
 */
package com.sellalia.shipper.assister.funs.particle.timer

interface EndTimerListener {
    fun onTheEnd()
}
