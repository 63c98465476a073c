/*
 * Lets scroll code look up items without knowing the list; getListItem may return null, and
 * listItemSize gives the count.
 */
package com.sellalia.shipper.assister.album.utils.videolist.visibility.scroll

import com.sellalia.shipper.assister.album.utils.videolist.visibility.items.ListItem

/**
 * Gives the list items of a video list by position.
 */
interface ItemsProvider {
    fun getListItem(position: Int): ListItem?
    fun listItemSize(): Int
}
