/*
 * Forwards start, stop and destroy events to an optional XViewLifeCycleObserver, always passing
 * the constructor's owner rather than the event's; a null observer makes each callback do nothing.
 */
package com.sellalia.shipper.assister.funs.assem.xview

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * @api  描述:xview页面回调代理类
 */
class XViewLifeCycleObserverAdapter(
    private val mLifecycleOwner: LifecycleOwner,
    private val mObserver: XViewLifeCycleObserver?
) : DefaultLifecycleObserver {

    override fun onDestroy(owner: LifecycleOwner) {
        // Only onDestroy calls the default super method, and it runs before the observer.
        super.onDestroy(owner)
        if (null != mObserver) mObserver.onDestroy(mLifecycleOwner)
    }

    override fun onStart(owner: LifecycleOwner) {
        if (null != mObserver) mObserver.onStart(mLifecycleOwner)
    }

    override fun onStop(owner: LifecycleOwner) {
        if (null != mObserver) mObserver.onStop(mLifecycleOwner)
    }
}
