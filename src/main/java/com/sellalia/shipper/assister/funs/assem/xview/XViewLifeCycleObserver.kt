package com.sellalia.shipper.assister.funs.assem.xview

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * @api  描述: xview页面回调接口类
 */
interface XViewLifeCycleObserver : LifecycleObserver {

    /**
     * 准备显示
     */
    fun onStart(owner: LifecycleOwner)

    /**
     * 已经隐藏
     */
    fun onStop(owner: LifecycleOwner)

    /**
     * 已经销毁
     */
    fun onDestroy(owner: LifecycleOwner)
}
