/*
 * Enum with the two load-more modes a refresh layout can be switched between.
 */
package com.sellalia.shipper.assister.extra.easy_refresh_layout

/**
 * Load-more mode of EasyRefreshLayout: COMMON_MODEL loads more on a pull up at the end of the
 * content, NONE never.
 */
enum class LoadModel {
    COMMON_MODEL, NONE
}
