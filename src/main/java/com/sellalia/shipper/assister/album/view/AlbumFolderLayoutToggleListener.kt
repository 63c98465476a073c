/*
 * A single-method interface, so Kotlin callers can pass a lambda.
 */
package com.sellalia.shipper.assister.album.view

/**
 * Told when AlbumFolderLayout opens or closes its folder list.
 */
fun interface AlbumFolderLayoutToggleListener {
    fun onToggle()
}
