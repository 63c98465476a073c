/*
 * The list calls setActive on the item that becomes active and deactivate on the item that stops
 * being active, passing its view and position.
 */
package com.sellalia.shipper.assister.album.utils.videolist.visibility.items

import android.view.View

/**
 * An item of a video list that plays while it is the active one.
 */
interface ListItem {
    fun setActive(newActiveView: View?, newActiveViewPosition: Int)
    fun deactivate(currentView: View?, position: Int)
}
