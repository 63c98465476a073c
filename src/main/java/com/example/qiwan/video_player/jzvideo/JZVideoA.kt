/*
 * Declares the package-level string constant TAG for the jzvideo package.
 */
package com.example.qiwan.video_player.jzvideo

const val TAG = "JZVD"
