/*
 * Keeps a single lazily created holder whose nullable config stays null until a caller sets it.
 * getInstance builds the holder on its first call and returns the stored one after that.
 */
package com.sellalia.shipper.assister.funs.models

class PlayConsHolder private constructor() {

    /**
     * The JvmName renames keep the property's JVM accessors from clashing with the explicit
     * getConfig and setConfig below.
     */
    @get:JvmName("config") @set:JvmName("config")
    var config: PlayConsBean? = null

    // Accessor forms of config, for the callers that call them as functions.
    fun getConfig(): PlayConsBean? = config
    fun setConfig(config: PlayConsBean?) {
        this.config = config
    }

    companion object {
        private var mHolder: PlayConsHolder? = null

        val instance: PlayConsHolder
            @JvmName("instance") get() = getInstance()

        fun getInstance(): PlayConsHolder {
            if (mHolder != null) {
                return mHolder!!
            }

            PlayConsHolder().let {
                mHolder = it
                return it
            }
        }
    }

}
