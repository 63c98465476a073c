/*
 * Declares the package-level string constant ALBUM_SELECT_REFRESH for use elsewhere in this
 * package.
 */
package com.example.qiwan_sdk_album.utils

const val ALBUM_SELECT_REFRESH = "album_select_refresh"
