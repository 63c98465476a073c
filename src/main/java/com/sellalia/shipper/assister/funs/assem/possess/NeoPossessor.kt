package com.sellalia.shipper.assister.funs.assem.possess

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A panel host that follows its activity's lifecycle; the default ignores every event.
 */
interface NeoPossessor : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {}
}
