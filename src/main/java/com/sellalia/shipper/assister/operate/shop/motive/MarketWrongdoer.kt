/*
 * Keeps one process-wide MarketWrongdoer holding the current MarketTopic: onPlayingParam stores it
 * and returns a new MarketVirginiaBuilder, getIPayListener reads it back, and payingEnd clears it
 * to null.
 */
package com.sellalia.shipper.assister.operate.shop.motive

import kotlin.jvm.JvmStatic

class MarketWrongdoer private constructor() {
    companion object {
        private var mInstance: MarketWrongdoer? = null

        @JvmStatic
        fun getInstance(): MarketWrongdoer {
            // The first call creates the instance; later calls return that same one.
            mInstance?.let { return it }
            val instance = MarketWrongdoer()
            mInstance = instance
            return instance
        }
    }

    private var mMarketTopic: MarketTopic? = null

    fun getIPayListener(): MarketTopic? = mMarketTopic

    fun onPlayingParam(mMarketTopic: MarketTopic?): MarketVirginiaBuilder {
        this.mMarketTopic = mMarketTopic
        return MarketVirginiaBuilder()
    }

    fun payingEnd() {
        this.mMarketTopic = null
    }
}
