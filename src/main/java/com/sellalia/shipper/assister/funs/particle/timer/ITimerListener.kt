package com.sellalia.shipper.assister.funs.particle.timer

/**
 * The counter is in whole seconds and is delivered on the main thread.
 */
interface ITimerListener {

    /**
     * 返回计时器当前值，由设置决定是倒计时还是正计时
     *
     * @param counter 当前计时值
     */
    fun onTimer(counter: Long)
}
