/*
 * Fills the configurator returned by Shipper.getConfigurator with two server configs and refreshes
 * the stored login. Each request is guarded by its own companion flag, so calls made while it is
 * in flight do nothing. getGameApi requests only what the configurator still lacks, and
 * refreshToke runs until a refresh succeeds. Results are announced through CallbackManager keys,
 * so screens waiting on them learn when the data is in.
 */
package com.sellalia.shipper.assister.watchdog.app_goble

import android.app.Activity
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName
import com.sellalia.shipper.assister.funs.assem.BackdropView
import com.sellalia.shipper.assister.funs.models.AuthUser
import com.sellalia.shipper.assister.funs.models.MenuButtonReadSatuWrapper
import com.sellalia.shipper.assister.funs.models.PlayConsBean
import com.sellalia.shipper.assister.funs.models.ShipperPlayApi
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.particle.callback.CallbackManager
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.forRequest
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestString
import com.sellalia.shipper.assister.particle.ads.AdjustTokenBean
import com.sellalia.shipper.assister.particle.ads.AdjustTokenBeanWrapper
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper

/**
 * Loads the server config into ShipperCaver and keeps the stored session fresh.
 * - /kkconfiguration: ShipperPlayApi (web base url, contacts, protocol) -> withGameApiUrl, then
 *   the "GameApi" callback.
 * - /kkdeploy: PlayConsBean (backgrounds, menu, texts) -> withGameBackground, its "list" (menu
 *   read state) -> withGameMsgRead, its "adjust" ([{name, token}]) -> AdjustTokenBeanWrapper,
 *   then the BackdropView callback with true.
 */
class KKThreadProxy {
    /**
     * Reads only the "adjust" array from the /kkdeploy JSON; when the key is missing, adjust stays
     * null.
     */
    private class DeployAdjust(@SerializedName("adjust") val adjust: List<AdjustTokenBean>? = null)

    companion object {
        /**
         * In-flight flags. Each is set before its request and cleared first thing in the callback,
         * whatever the outcome, so a failed request is retried on the next call.
         */
        private var isApiLoading = false
        private var isDeployLoading = false
        private var isRefreshing = false

        /**
         * Requests only the parts not loaded yet, and only one request per part at a time. No
         * loading dialog is shown over the activity.
         */
        @JvmStatic
        fun getGameApi(activity: Activity?) {
            val caver = Shipper.getConfigurator()
            // A value still null means not loaded. A failed response leaves it null, so the next
            // call asks again.
            if (caver.getGameApiUrl() == null && !isApiLoading) {
                isApiLoading = true
                "/kkconfiguration".doPost().forRequest(null, ModelParse<ShipperPlayApi>(ShipperPlayApi::class.java)) {
                    // Cleared before the result is checked, so a failure or a null model still
                    // frees the next call to retry.
                    isApiLoading = false
                    if (it.isSuccess && it.model != null) {
                        caver.withGameApiUrl(it.model)
                        // Listeners under "GameApi" hear only of success; on failure nothing is
                        // called.
                        CallbackManager.getInstance().call("GameApi", true)
                    }
                }
            }
            // Independent of the request above; both can be in flight at once.
            if (caver.getGameBackground() == null && !isDeployLoading) {
                isDeployLoading = true
                "/kkdeploy".doPost().forRequestString(null) {
                    isDeployLoading = false
                    // An empty body counts as failure. The same JSON string is parsed three times:
                    // into MenuButtonReadSatuWrapper, DeployAdjust and PlayConsBean.
                    if (it.isSuccess && it.json.isNotEmpty()) {
                        caver.withGameMsgRead(GsonUtils.fromJson(it.json, MenuButtonReadSatuWrapper::class.java))
                        // When there is no adjust array, nothing is added.
                        GsonUtils.fromJson(it.json, DeployAdjust::class.java).adjust?.let { ls ->
                            AdjustTokenBeanWrapper.getInstance().addAll(ls)
                        }
                        // Stored last, and this is the value the check above tests, so once it is
                        // set the read state and adjust tokens are already in.
                        caver.withGameBackground(GsonUtils.fromJson(it.json, PlayConsBean::class.java))
                        // BackdropView.TAG listeners are told true only after all three parts are
                        // stored.
                        CallbackManager.getInstance().call(BackdropView.TAG, true)
                    }
                }
            }
        }

        /**
         * Once per launch, a stored session is signed in again with its uid and token
         * (/kkidentifier) and the fresh user is stored; the platform then marks the refresh over.
         * An invalid token is handled by TokenValidate.
         */
        @JvmStatic
        fun refreshToke() {
            val caver = Shipper.getConfigurator()
            // Returns at once while a refresh is in flight, after one has succeeded, or when no
            // user is logged in.
            if (isRefreshing || caver.isReFreshTokenOver() || ShipperSp.isLoginOut()) return
            isRefreshing = true
            // The stored uid and token are sent as the request's parameters.
            doPost("/kkidentifier", listOf("uid" to ShipperSp.getUserid(), "token" to ShipperSp.getToken()))
                .forRequest(null, ModelParse<AuthUser>(AuthUser::class.java)) {
                    // Cleared on every answer. A failed refresh leaves isReFreshTokenOver unset,
                    // so the next call tries again.
                    isRefreshing = false
                    if (it.isSuccess && it.model != null) {
                        // The returned AuthUser replaces the stored login; marking the refresh
                        // over then makes every later call return at once.
                        ShipperSp.saveLogInUser(it.model)
                        caver.withReFreshTokenOver(true)
                    }
                }
        }
    }
}
