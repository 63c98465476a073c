/*
 * Receives the success or failure of one image load request.
 */
package com.sellalia.shipper.assister.funs.particle

interface ImgLoaderCallback {
    fun onSuccess()
    fun onError(e: Exception?)
}
