/*
 * Keys map to shared LiveData channels: with(key) creates a channel on first use and returns the
 * same one afterwards, so posters and observers meet by key alone. postStickyData goes through
 * postValue, which delivers on the main thread, and several posts made before the main thread runs
 * reach observers only as the last value. observerSticky chooses between replaying the stored
 * value and waiting for the next one.
 */
package com.sellalia.shipper.assister.funs.particle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Event bus of one LiveData per key. A LiveData keeps its last value, so a sticky observer that
 * registers after a post still receives it.
 */
class EventNotify private constructor() {
    private val mBus = HashMap<String, BusLiveData>()

    companion object {
        private val mInstance = EventNotify()

        @JvmStatic
        fun getInstance(): EventNotify = mInstance
    }

    /**
     * getOrPut makes one BusLiveData per key, so every caller of the same key shares one stored
     * value and one set of observers.
     */
    fun with(key: String): BusLiveData = mBus.getOrPut(key) { BusLiveData() }

    class BusLiveData : MutableLiveData<Any?>() {
        fun postStickyData(value: Any?) {
            postValue(value)
        }

        /**
         * With sticky false, a value posted before this call is not delivered; only later ones
         * are.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T> observerSticky(owner: LifecycleOwner, sticky: Boolean, observer: Observer<T>) {
            val target = observer as Observer<Any?>
            // When nothing was ever set there is no stored value to skip, so a plain observe is
            // used even when sticky is false.
            if (sticky || !isInitialized) {
                observe(owner, target)
                return
            }
            // observe replays the stored value once when the owner becomes active, and this flag
            // swallows that first delivery. Example: A is posted, then this call, then B is
            // posted: the wrapper sees A and skips it, then forwards B.
            var skip = true
            observe(owner) {
                if (skip) skip = false else target.onChanged(it)
            }
        }
    }
}
