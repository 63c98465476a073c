/*
 * Receives FileImageView's loading signal and then at most one uploaded path.
 */
package com.sellalia.shipper.assister.extra.view

interface FileImageViewCallback {

    fun onResult(ls: List<String>)

    fun onShowLoading()

}
