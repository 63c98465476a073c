/*
 * Base activity that keeps font scale at 1 and reapplies AutoSize's global density on creation, on
 * configuration change and whenever resources are read on the main thread. As a CustomAdapt, its
 * design size comes from an integer resource picked by orientation: the base height with
 * height-based adaptation in portrait, otherwise the base width with width-based adaptation. On
 * every resume it lays content out behind transparent system bars and then calls the shared
 * hideSysUI extension, a step subclasses can override through hideSysUIs.
 */
package com.sellalia.shipper.assister.funs.shipper

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.WindowManager
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.StatusBarUtil
import com.sellalia.shipper.assister.funs.particle.context.MinaToContext
import com.sellalia.shipper.assister.funs.particle.hideSysUI
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.internal.CustomAdapt

open class ShipperActivity : ShipperTicActivity(), CustomAdapt {

    protected open fun hideSysUIs(){
        StatusBarUtil.with(this).init()
        window.run {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            // The layout flags let content extend under the status and navigation bars, which only
            // looks right because both bar colors are set to transparent below.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.TRANSPARENT
        }
        hideSysUI()
    }

    /**
     * Portrait returns the base height because isBaseOnWidth returns false in portrait, so these
     * two overrides must change together.
     */
    override fun getSizeInDp() = resources.run {
        when (configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT->
                MinaToContext.getContext().resources.getInteger(R.integer.g_base_screen_height).toFloat()
            else -> MinaToContext.getContext().resources.getInteger(R.integer.g_base_screen_width).toFloat()
        }
    }

    override fun isBaseOnWidth() = resources.run {
        when (configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT-> false
            else -> true
        }
    }

    override fun getResources(): Resources {
        var resources = super.getResources()
        // A font scale other than 1 is reset by applying a new Configuration carrying only
        // fontScale 1 with the current display metrics, so system font-size settings do not resize
        // layouts.
        if (resources?.configuration?.fontScale != 1f){//非默认值
            val newConfig = Configuration()
            newConfig.fontScale = 1f//设置默认
            resources.updateConfiguration(newConfig, resources.displayMetrics)
        }
        //仅在主线程做下适配
        if(Looper.myLooper() == Looper.getMainLooper()){
            // Density is converted only on the main thread; resources fetched from other threads
            // come back without the AutoSize adjustment.
            AutoSizeCompat.autoConvertDensityOfGlobal(resources)
        }
        return resources
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The incoming configuration is forced to scale 1 before super sees it, and density is
        // reconverted afterwards because rotation swaps which design size applies.
        if (newConfig.fontScale!= 1f){
            newConfig.fontScale = 1f//设置默认值
        }
        super.onConfigurationChanged(newConfig)
        AutoSizeCompat.autoConvertDensityOfGlobal(resources)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pan mode shifts the window to keep the focused field above the keyboard instead of
        // resizing the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        AutoSizeCompat.autoConvertDensityOfGlobal(resources)
    }

    override fun onResume() {
        super.onResume()
        hideSysUIs()
    }
}
