/*
 * Backdrop panel that loads a background image from PlayConsHolder's config into the layout's
 * mBgImageView, showing a loading icon until a config exists. If there is no config on attach, it
 * registers a callback under TAG and tries again when the callback delivers true. The callback is
 * removed on detach. Once a load has succeeded or failed, mIsLoadImg and mIsErrorImg stop further
 * attempts. Subclasses may replace onGameBackground.
 */
package com.sellalia.shipper.assister.funs.assem

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.netUrl
import com.sellalia.shipper.assister.funs.particle.ImgLoaderCallback
import com.sellalia.shipper.assister.funs.particle.inflate
import com.sellalia.shipper.assister.funs.particle.callback.CallbackManager
import com.sellalia.shipper.assister.funs.models.PlayConsHolder

/**
 * 配置信息 View
 */
open class BackdropView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    protected var mIsErrorImg = false
    protected var mIsLoadImg = false
    protected val mLoadingIcon: LoadingIcon

    private fun addCall() {
        // When a config already exists, no callback is needed; every instance registers under the
        // same TAG key.
        if (PlayConsHolder.getInstance().getConfig() != null) return
        CallbackManager.getInstance().addCallback(TAG) {
            // Payloads that are not Boolean are ignored, and so is false.
            if (it !is Boolean){
                return@addCallback
            }
            if (it) {
                gameBackgroundImage()
            }
        }
    }

    private fun gameBackgroundImage() {
        // After a load has succeeded or failed, later triggers do nothing; a load that has not
        // reported yet can still be started again.
        if (!mIsLoadImg && !mIsErrorImg) onGameBackground()
    }

    private fun removeCall() {
        CallbackManager.getInstance().removeCallback(TAG)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            addCall()
            gameBackgroundImage()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCall()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (!isInEditMode) gameBackgroundImage()
    }

    protected open fun onGameBackground() {
        val mBgImageView = findViewById<ImageView>(R.id.mBgImageView)

        // The icon is shown first and stays visible while there is no config, until a later
        // trigger finds one.
        mLoadingIcon.visibility = View.VISIBLE
        val config = PlayConsHolder.getInstance().getConfig()
        if (config == null) return
        mLoadingIcon.visibility = View.GONE
        mBgImageView?.let {
            it.netUrl(
                config.gameBackground ?: "",
                object : ImgLoaderCallback {
                    override fun onError(e: Exception?) {
                        mIsErrorImg = true
                    }

                    override fun onSuccess() {
                        mIsLoadImg = true
                    }
                }
            )
        }
    }

    companion object {
        const val TAG = "BgView"
    }

    init {
        this.inflate(R.layout.shipper_bg_layout, true)
        setBackgroundResource(R.color.g_window_bg_2)
        mLoadingIcon = findViewById(R.id.mLoadingIcon)
    }
}
