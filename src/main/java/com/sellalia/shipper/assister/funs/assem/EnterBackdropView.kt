/*
 * Extends BackdropView with the window background color, and in onGameBackground loads the
 * configured remote image into the child ImageView. Without a configuration the loading indicator
 * stays visible and no image is requested.
 */
package com.sellalia.shipper.assister.funs.assem

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.models.PlayConsHolder
import com.sellalia.shipper.assister.funs.particle.netUrl

class EnterBackdropView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BackdropView(context, attrs, defStyle) {
    companion object {
        private const val TAG: String = "mLogInBgView"
    }

    init {
        setBackgroundResource(R.color.g_window_bg)
    }

    override fun onGameBackground() {
        val mBgImageView = findViewById<ImageView>(R.id.mBgImageView)
        mBgImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        mLoadingIcon.visibility = VISIBLE
        val mConfig = PlayConsHolder.instance.config
        if (mConfig==null){
            return
        }
        mLoadingIcon.visibility = GONE
        // A null background URL is passed on as an empty string.
        mBgImageView?.netUrl(mConfig.sdkBackGround?:"")
    }
}
