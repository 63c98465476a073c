/*
 * Sends app events to both Firebase Analytics and Adjust. Each reporting method logs a Firebase
 * event through the instance fetched in init, then passes an event name to AJLibInit.customEvent,
 * which only tracks names that have an Adjust token. moneyValue parses money strings, and a result
 * of 0.0 (null, empty or unparsable) stops the payment methods before the Adjust call. When a
 * caller passes no currency, the methods fall back to the unit from Shipper.local().
 */
package com.sellalia.shipper.assister.particle.ads

import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.DeviceUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.sellalia.shipper.assister.shipper.Shipper
import java.util.Currency

/**
 * 事件统计工具类
 */
class AnalyticsEventUtil private constructor() {

    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    /**
     * 用户ID
     */
    fun userId(userId: String) {
        // The same name is sent to both services: in Firebase the id is the value, and in Adjust
        // it is the userId callback parameter.
        onLogEventFirebase(SIGN_USERID, bundleOf( "value" to userId,"success" to true))
        AJLibInit.getInstance().customEvent(SIGN_USERID, null, mapOf("userId" to userId))

    }

    fun clickPayDialog(money: String?, onUnit: String?, orderId: String, payType: String?) {
//        点击选择面板
        if (money != null && money.isEmpty()) {
            return
        }
//        带价格事件
        mFirebaseAnalytics?.logEvent("click_purchase_dialog", bundleOf("value" to money, "success" to true))

        val localMoney = moneyValue(money ?: "")
        // This is an exact comparison: "0" and "abc" both end here, while "0.01" goes on to
        // Adjust.
        if (localMoney == 0.0) {
            return
        }
        val currency = onUnit ?: unit

        AJLibInit.getInstance()
            .customEvent("click_purchase_dialog", null,
                mutableMapOf(
                    "orderId" to orderId,
                    "moneyValue" to localMoney.toString(),
                    "currency" to currency,
                    "payType" to (payType ?: "")
                )
            )
    }

    /**
     * 创建角色
     */
    fun createRoleEvent() {
        mFirebaseAnalytics?.logEvent("create_game_role", bundleOf("success" to true))
        AJLibInit.getInstance().customEvent("create_game_role")
    }

    fun roleEvent(level: Int) {

    }

    fun receiveLevelPackageEvent(level: Int) {


    }

    fun clickFloatEvent() {

    }

    fun platformPackageEvent(id: String) {


    }


    /**
     * 注册
     */
    fun gameSigIn() {
        onLogEventFirebase("sign_up")
        AJLibInit.getInstance().customEvent("sign_up")
    }

    private fun purchaseUser(userId: String) {
        mFirebaseAnalytics?.logEvent("purchase_user", bundleOf("success" to true, "value" to userId))
        AJLibInit.getInstance().customEvent("purchase_user", null, mapOf("userId" to userId))

    }
    /**
     * 进入
     */
    fun inLogin() {
        onLogEventFirebase("login")
        AJLibInit.getInstance().customEvent("login")
    }

    /**
     * The default Bundle holds only success=true, and passing null sends the event with no
     * parameters.
     */
    private fun onLogEventFirebase(eventName: String, mBundle: Bundle? = bundleOf("success" to true)) {
        mFirebaseAnalytics?.logEvent(eventName, mBundle)
    }

    fun openFirst() {
        Log.d(TAG, "openFirst eventName: first_open")
        onLogEventFirebase("first_open", bundleOf("item_id" to DeviceUtils.getUniqueDeviceId(),
            "item_name" to System.currentTimeMillis().toString(),
            "content_type" to "time",
            "success" to true))
        // The deduplication id is the device's unique id, so Adjust can drop repeat first_open
        // events from one device. The lambda returns the same event, so that event is kept.
        AJLibInit.getInstance().customEvent("first_open", {
            it.setDeduplicationId(DeviceUtils.getUniqueDeviceId())
            it
        })
    }

    /**
     *
     * @param onUnit 货币符号
     */
    fun order(orderId: String, pid: String?, money: String?, payType: String?, onUnit: String?) {
        Log.d(TAG, "order:  money ${money}")
        val currency = onUnit ?: unit
        val moneyValue = moneyValue(money ?: "")
        // Returns before any Firebase or Adjust call, so an unpriced order is recorded nowhere.
        // For example, money null becomes "", then 0.0.
        if (moneyValue == 0.0) {
            return
        }
        Log.d(TAG, "order:  moneyValue ${moneyValue}")
        Log.d(TAG, "order:  eventName purchase")
        mFirebaseAnalytics?.logEvent("purchase", bundleOf("value" to (pid ?: ""), "success" to true))
        // Missing login info gives an empty user id, which is still sent in purchase_user and as
        // content.
        val loginUserId = Shipper.userEvent().loginUserInfo()?.userid ?: ""
        Log.d(TAG, "order:  PURCHASE  ")

        purchaseUser(loginUserId)
        onLogEventFirebase("purchase", bundleOf(
            "value" to moneyValue,
            "content_type" to payType,
            "transaction_id" to (pid ?: ""),
            "currency" to currency,
            "content" to loginUserId))

        // Revenue is attached through onRest. For example, money "4.99" with unit "USD" gives
        // setRevenue(4.99, "USD"), and the map values are sent as strings.
        AJLibInit.getInstance()
            .customEvent("purchase", { mAdjustEvent->
                mAdjustEvent.setOrderId(orderId)
                mAdjustEvent.setRevenue(moneyValue, currency)
                mAdjustEvent
            },
                mutableMapOf(
                "value" to moneyValue.toString(),
                "content_type" to (payType ?: ""),
                "transaction_id" to (pid ?: ""),
                "currency" to currency,
                "content" to loginUserId
            ))
    }

    /**
     * Any parse failure, such as "" or "4,99", maps to 0.0, which callers treat as the signal to
     * stop.
     */
    private fun moneyValue(money: String): Double {
        return try {
            money.toDouble()
        } catch (e: Exception) {
            0.0
        }
    }

    /**
     * Runs inside the private constructor, so Firebase is fetched once, when getInstance first
     * builds the singleton. Shipper.getContext() must be usable by then.
     */
    init {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(Shipper.getContext())
        }
    }

    companion object {
        private const val TAG = "AnalyticsEventUtil"
        private var sInstance: AnalyticsEventUtil? = null
        /**
         * userId also uses this value as the event name for both Firebase and Adjust.
         */
        const val SIGN_USERID = "userid"
        const val SIGN_STATUS = "Sign_status"
        const val SIGN_ACCOUNT = "account"
        /**
         * Computed once from Shipper.local() and used when callers pass no currency. It is the
         * ISO 4217 code, such as "VND".
         */
        private val unit: String = Currency.getInstance(
            Shipper.local()
        ).currencyCode

        @JvmStatic
        fun getInstance(): AnalyticsEventUtil {
            // Creates the instance on the first call and caches it in sInstance for later calls.
            return sInstance ?: AnalyticsEventUtil().also { sInstance = it }
        }

    }
}
