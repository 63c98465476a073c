/*
 * Reports the outcome of a Facebook login: the user, a cancel, or an error message.
 */
package com.sellalia.shipper.assister.third_login

import com.sellalia.shipper.assister.funs.particle.other_enter.ArizonaGearman

interface JsFacebookLoginCallBack {
    fun onSuccess(accessToken: ArizonaGearman)
    fun onCancel()
    fun onError(message: String?)
}
