/*
 * A FrameLayout that lays a loading overlay over its content. showLoading shows the overlay and
 * starts a 15-second timer, which hides it again if showContent is never called. showContent and
 * detaching from the window cancel the timer. isHttpsRequest records whether loading is currently
 * shown.
 */
package com.sellalia.shipper.assister.particle

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.goneAlphaAnimation
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.particle.visibleAlphaAnimation

/**
 * 请求框
 */
class HttpRequestFrame @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttributes: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttributes) {

    companion object {
        private const val TAG = "HttpRequestFrame"
    }

    private var mLoading: View? = null
    private var mPanel: View? = null

    /**
     * Holds the time left on the timer. It is reset to 15 seconds whenever the timer ends or is
     * cancelled.
     */
    private var mHttpsLeftTime = 15 * 1000L
    private var countDownTimer: CountDownTimer? = null
    var isHttpsRequest: Boolean = false
        private set

    private fun checkHttpsRequest() {
        if (isHttpsRequest) {
            mLoading.visibleAlphaAnimation()
            mPanel?.visibility = View.VISIBLE
        } else {
            mLoading.goneAlphaAnimation()
            mPanel?.visibility = View.GONE
        }
    }

    private fun startTimer() {
        // A timer that is already running is kept, so calling showLoading again does not extend
        // the 15 seconds.
        if (countDownTimer != null) {
            return
        }

        countDownTimer = object : CountDownTimer(mHttpsLeftTime, 1000) {
            // The timeout does the same as showContent and resets state so a later showLoading
            // starts a fresh timer.
            override fun onFinish() {
                countDownTimer = null
                mHttpsLeftTime = 15 * 1000L
                isHttpsRequest = false
                checkHttpsRequest()
            }

            override fun onTick(millisUntilFinished: Long) {
                mHttpsLeftTime = millisUntilFinished
            }
        }

        countDownTimer?.start()
    }

    fun endTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
        mHttpsLeftTime = 15 * 1000L
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        endTimer()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // If the inflated layout already contains a view with the loading id, that view is used
        // and nothing new is added.
        if (findViewById<View?>(R.id.HttpRequestFrameLoading).apply {
                mLoading = this
                mPanel = this?.findViewById(R.id.mPanel)
            } != null) {
            mLoading?.visibility = GONE
            mPanel?.setOnClickListener {

                ToastView.toastInfo(context, tr(R.string.shipper_on_request_waiting))

            }
            return
        } else {
            // Otherwise the default loading layout is inflated and added to fill the whole frame.
            // It starts hidden.
            mLoading = View.inflate(
                context,
                R.layout.shipper_http_request_frame_loading, null
            )
            mPanel = mLoading?.findViewById(R.id.mPanel)
            addView(mLoading, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            mLoading?.visibility = GONE

            // A tap on the panel while loading shows a waiting toast.
            mPanel?.setOnClickListener {
                ToastView.toastInfo(context, tr(R.string.shipper_on_request_waiting))
            }
        }
    }

    fun showContent() {
        isHttpsRequest = false
        // The timer is ended before the overlay is hidden, so a pending onFinish cannot run
        // afterwards.
        endTimer()
        checkHttpsRequest()
    }

    fun showLoading() {
        isHttpsRequest = true
        startTimer()
        checkHttpsRequest()
    }
}
