/*
 * Callback contract that lets a payment web page ask to go back.
 */
package com.sellalia.shipper.assister.operate.shop

interface PayWebViewActivityIdeal {

    fun pageBack()

}
