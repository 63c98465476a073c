/*
 * Runs a one-second java.util.Timer that counts elapsed milliseconds and reports whole seconds to
 * listeners on the main thread. It reports elapsed time or, in countdown mode, remaining time. Set
 * it up with the chained setters, then call startTimer. When the count passes the duration, the
 * end listener fires and the timer stops itself. stopTimer also clears the duration, the mode and
 * both listeners, so they must be set again before the next start.
 */
package com.sellalia.shipper.assister.funs.particle.timer

import androidx.arch.core.executor.ArchTaskExecutor

import java.util.Timer
import java.util.TimerTask

class TimerDelegate private constructor() {

    /**
     * Elapsed milliseconds, advanced by COUNT_DOWN_INTERVAL on each tick on the timer thread.
     */
    private var mCounter: Long = 0L
    private var mDuration: Long = 0L
    private var delay: Long = 0L

    //  true 倒计时 : false 正计时
    private var isOnCountDown = false

    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private var mITimerListener: ITimerListener? = null
    private var mEndTimerListener: EndTimerListener? = null

    companion object {
        const val COUNT_DOWN_INTERVAL = 1000L
        fun newInstance(): TimerDelegate {
            return TimerDelegate()
        }
    }

    /**
     * 时间结束处理
     */
    private fun onTheEnd() {
        // Work is posted to the main thread; the end listener runs before stopTimer clears it.
        ArchTaskExecutor.getMainThreadExecutor().execute {
            mEndTimerListener?.onTheEnd()
            stopTimer()
        }
    }

    /**
     * Ticks arrive on the timer thread and are posted to the main thread, so listeners may update
     * views.
     */
    private fun onTimer(counter: Long) {
        ArchTaskExecutor.getMainThreadExecutor().execute {
            mITimerListener?.onTimer(counter = counter)
        }
    }

    /**
     * 设置时长
     *
     *  @param duration 持续时长,单位:s
     */
    fun setDuration(duration: Long): TimerDelegate {
        // Seconds are stored as milliseconds; 60 becomes 60000.
        mDuration = duration * 1000L
        return this
    }

    /**
     * 设置监听器，监听计时器结束回调
     *
     * @param mEndTimerListener 监听器
     */
    fun setEndTimerListener(mEndTimerListener: EndTimerListener?): TimerDelegate {
        this.mEndTimerListener = mEndTimerListener
        return this
    }

    /**
     * 设置是否为倒计时
     *
     * @param isCountDown  计时器的启动值 true->倒计数 false->正计数
     */
    fun setIsCountDown(isCountDown: Boolean): TimerDelegate {
        this.isOnCountDown = isCountDown
        return this
    }

    /**
     * 设置监听器，监听计时器回调参数
     *
     * @param mITimerListener 监听器
     */
    fun setTimerListener(mITimerListener: ITimerListener?): TimerDelegate {
        this.mITimerListener = mITimerListener
        return this
    }

    /**
     * 启动间隔计数器
     */
    fun startTimer() {
        // A call made while a timer already exists is ignored.
        if (timer != null) return
        timer = Timer(TimerDelegate::class.java.name)

        val task = object : TimerTask() {
            override fun run() {
                // Example: a 3 s duration reports 1, 2, 3 counting up or 2, 1, 0 counting down,
                // and the fourth tick (4000 > 3000) ends it.
                mCounter += COUNT_DOWN_INTERVAL

                // The comparison is strict, so the tick equal to the duration is still reported;
                // with duration 0 the first tick ends at once.
                if (mCounter > mDuration) {
                    onTheEnd()
                    return
                }
                val counter = if (isOnCountDown) mDuration - mCounter else mCounter
                // Integer division turns the millisecond count into whole seconds.
                onTimer(counter = counter / 1000L)
            }
        }
        timerTask = task
        // Fixed-delay scheduling: the first run comes after delay milliseconds, then one run every
        // 1000 ms.
        timer?.schedule(task, delay, COUNT_DOWN_INTERVAL)
    }

    /**
     * 停止计数器、置空计数器、重置所有参数
     */
    fun stopTimer() {
        // Both references are nulled so that startTimer's guard allows a new Timer.
        timer?.cancel()
        timer = null

        timerTask?.cancel()
        timerTask = null

        mCounter = 0L
        delay = 0L
        mDuration = 0L
        this.isOnCountDown = false
        this.mITimerListener = null
        this.mEndTimerListener = null
    }

}
