/*
 * Holds the name-to-token table for Adjust events in a singleton list and builds AdjustEvent
 * objects from it. addAll replaces the whole table, and a name not in the table gives null, which
 * AJLibInit.customEvent treats as an unknown event.
 */
package com.sellalia.shipper.assister.particle.ads

import com.adjust.sdk.AdjustEvent

class AdjustTokenBeanWrapper private constructor() {
    private val mLs = mutableListOf<AdjustTokenBean>()

    /**
     * Linear scan that returns the first match, so among duplicate names the earlier entry wins.
     */
    private fun search(eventName: String): AdjustTokenBean? {
        for (item in mLs) {
            if (item.name == eventName) {
                return item
            }
        }
        return null
    }
    companion object {
        private var instance: AdjustTokenBeanWrapper? = null

        fun getInstance(): AdjustTokenBeanWrapper {
            if (instance == null) {
                instance = AdjustTokenBeanWrapper()
            }
            return instance!!
        }
    }

    fun addAll(beans: List<AdjustTokenBean>) {
        mLs.clear()
        mLs.addAll(beans)
    }

    fun createAdjustEvent(eventName: String) : AdjustEvent?{
        val adjustTokenBean = search(eventName) ?: return null
        return AdjustEvent(adjustTokenBean.token)
    }
}
