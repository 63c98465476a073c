/*
 * Gives Kotlin and Java code the same Application.
 */
package com.sellalia.shipper.assister.funs.particle.context

import android.app.Application
import com.sellalia.shipper.assister.album.global.AlbumAppGlobals

/**
 * The SDK's Application, as AlbumAppGlobals finds it through ActivityThread.
 */
object MinaToContext {
    @JvmStatic
    fun getContext(): Application = AlbumAppGlobals.getContext()

    val context: Application
        @JvmName("context") get() = getContext()
}
