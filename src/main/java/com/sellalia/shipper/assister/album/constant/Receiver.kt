/*
 * Declares the package-level string constant FILE_SCAN for use elsewhere in this package.
 */
package com.sellalia.shipper.assister.album.constant

const val FILE_SCAN = "file_scan"
