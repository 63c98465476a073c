/*
 * Wraps the Adjust SDK in a lazily created singleton. onInit configures and starts the SDK once,
 * then adds a global device-ID callback parameter. customEvent turns an event name into an
 * AdjustEvent through AdjustTokenBeanWrapper and tracks it. The isInit flag is the shared state:
 * customEvent and the global-parameter step do nothing until initAdjust has set it. So setDebug
 * must be called before onInit to get the sandbox environment, and names only resolve once the
 * token list is loaded into AdjustTokenBeanWrapper.
 */
package com.sellalia.shipper.assister.particle.ads

import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.MetaDataUtils
import com.sellalia.shipper.assister.funs.particle.DeviceUtil
import com.sellalia.shipper.assister.shipper.Shipper

class AJLibInit private constructor() {
    private var isInit: Boolean = false
    private var isDebug: Boolean = false
    companion object {
        private const val TAG = "AJLibInit"
        private var mInstance: AJLibInit? = null
        @JvmStatic
        fun getInstance(): AJLibInit {
            if (mInstance == null) {
                mInstance = AJLibInit()
            }
            return mInstance!!
        }

    }

    /**
     * Called from fillInit right after initAdjust; the guard skips it if initAdjust has not yet
     * set isInit.
     */
    private fun appZygote() {
        if (!isInit) {
            return
        }
        // 全局回调参数：设备ID
        Adjust.addGlobalCallbackParameter("app_deviceId", DeviceUtil.getUUID(Shipper.getContext()))
    }

    private fun fillInit() {
        appZygote()
    }

    private fun initAdjust() {
        if (isInit) {
            return
        }
        // The environment is fixed by the debug flag at the first init: setDebug(true) beforehand
        // gives "sandbox", otherwise "production", and later setDebug calls do not change it.
        var type = "production"
        if (isOnDebug()) {
            type = "sandbox"
        }
        //Adjust AppToken
        val adjustToken: String = MetaDataUtils.getMetaDataInApp(
            "adjustToken"
        )
        Log.d(TAG, "onInit: $adjustToken")
        //创建AdjustConfig对象 new AdjustConfig('yourAppToken',adjust环境类型,是否在后台暂停发送请求)
        val adjustConfig = AdjustConfig(
            Shipper.getContext(),
            adjustToken,
            type,
            true
        )
        // 设置日志级别
        adjustConfig.setLogLevel(if (isOnDebug()) LogLevel.WARN else LogLevel.VERBOSE)
        // 归因中包含成本数据
        adjustConfig.enableCostDataInAttribution()
        // 事件回调
        // 事件上报成功的回调函数
        adjustConfig.setOnEventTrackingSucceededListener { eventSuccessResponseData ->
            Log.d(
                TAG,
                "Succeeded eventToken : " + eventSuccessResponseData.eventToken + " , message: " + eventSuccessResponseData.message
            )
        }
        // 事件上报失败的回调函数
        adjustConfig.setOnEventTrackingFailedListener { eventFailureResponseData ->
            Log.d(
                TAG,
                "Failed eventToken : " + eventFailureResponseData.eventToken + ", message: " + eventFailureResponseData.message
            )
        }
        //初始化sdk
        Adjust.initSdk(adjustConfig)
        //启用adjust sdk
        Adjust.enable()
        //查询状态
        Adjust.isEnabled(Shipper.getContext()) { status ->
            Log.d(
                TAG,
                "onInit: $status"
            )
        }
        // Set only after the SDK calls above return. A second onInit then returns early from
        // initAdjust, but fillInit still runs and adds the global parameter again.
        isInit = true

    }

    fun onInit() {
        initAdjust()
        fillInit()
    }

    fun setDebug(isDebug: Boolean) {
        this.isDebug = isDebug

    }

    fun isOnDebug(): Boolean {
        return isDebug
    }



    /**
     * 登录退出
     */
    fun logout() {
    }

    /**
     * 获取设备ID
     */
    fun deviceId(): String {
        return DeviceUtils.getAndroidID()
    }

    /**
     * Drops the event quietly when the SDK is not started or the name has no token. onRest may
     * change the event or return a replacement, and returning null keeps the original. Map entries
     * are added after onRest, so they land on whichever event is kept.
     */
    @JvmOverloads
    fun customEvent(
        eventName: String?,
        onRest: ((AdjustEvent)-> AdjustEvent?)? = null,
        map: Map<String, String> = emptyMap()
    ) {
        if (!isInit) {
            return
        }
        // A null name is looked up as an empty string.
        var event: AdjustEvent? = AdjustTokenBeanWrapper.getInstance().createAdjustEvent(eventName ?: "")
        if (event == null) {
            LogUtils.dTag(TAG, "未找到事件：$eventName")
            return
        }
        if (onRest != null) {
            val apply = onRest.invoke(event)
            if (apply != null) {
                event = apply
            }
        }

        for ((key, value) in map) {
            event.addCallbackParameter(key, value)
        }
        Adjust.trackEvent(event)
    }
}
