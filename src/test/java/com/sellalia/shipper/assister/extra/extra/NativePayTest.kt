/*
 * Drives the shop's pay screen into its native payment channels under Robolectric and checks what
 * each channel does with the order. payNatively picks a channel, taps pay, waits for the pay
 * screen to start an activity for result, and then builds that ByAndroidPayingActivity from the
 * intent it was started with. For Alipay, the AlipayAnswer shadow takes the place of the SDK call.
 * Each test sets the answer it should hand back, and the shadow records the order string it was
 * given. The native screen's result then goes back to the pay screen through returnTo, and
 * told.said gathers the outcomes the game hears.
 */
package com.sellalia.shipper.assister.extra.extra

import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.extra.alipay.Alipay
import com.sellalia.shipper.assister.extra.wxapi.WXPayEntryActivity
import com.sellalia.shipper.assister.operate.shop.TransactActivity
import com.sellalia.shipper.assister.operate.shop.Told
import com.sellalia.shipper.assister.operate.shop.choose
import com.sellalia.shipper.assister.operate.shop.payScreen
import com.sellalia.shipper.assister.operate.shop.returnTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * The Alipay SDK's own call, seen from the test. Its PayTask can't be loaded on the JVM (no stack map
 * frames, and Robolectric fails to instrument it), so the wrapper's call to it is taken here: the
 * order string it was given, and the answer the test hands in to the wrapper's result handling.
 */
@Implements(Alipay::class)
class AlipayAnswer {
    /**
     * These fields are shared by every instance, so a test sets answer before paying and reads
     * asked afterwards.
     */
    companion object {
        var asked: String? = null
        var answer: Map<String, String> = emptyMap()
    }

    /**
     * Robolectric injects the Alipay instance being shadowed, so doPay can reach its private field
     * and method by reflection.
     */
    @RealObject
    lateinit var alipay: Alipay

    /**
     * Replaces Alipay.doPay. It stores the wrapper's mPayParam in asked and passes answer's
     * resultStatus straight to the wrapper's own onResult, so the wrapper's result handling still
     * runs. If answer has no resultStatus, onResult gets null.
     */
    @Implementation
    fun doPay() {
        asked = ReflectionHelpers.getField(alipay, "mPayParam")
        ReflectionHelpers.callInstanceMethod<Unit>(alipay, "onResult",
            ReflectionHelpers.ClassParameter.from(String::class.java, answer["resultStatus"]))
    }
}

// the WeChat SDK's classes carry no stack map frames: instrumented, they get them (and the JVM's verifier loads them)
@Config(shadows = [AlipayAnswer::class], instrumentedPackages = ["com.tencent.mm.opensdk"])
class NativePayTest : JobTest() {
    /** Pays with channel [name]; returns the native pay screen the order opened. */
    private fun payNatively(told: Told, name: String): Pair<TransactActivity, ByAndroidPayingActivity> {
        val pay = payScreen(told)
        pay.choose(name)
        pay.click(R.id.pay_btn)
        // check fails with "no native pay" if no activity is ever started. peek leaves the intent
        // queued, so the next line can read it again.
        check(idleUntil { shadowOf(pay).peekNextStartedActivityForResult() != null }) { "no native pay" }
        // The native screen is built from the very intent the pay screen sent, so it sees the
        // order's extras. setup takes it through create, start and resume.
        val native = Robolectric.buildActivity(ByAndroidPayingActivity::class.java,
            shadowOf(pay).peekNextStartedActivityForResult().intent).setup().get()
        return pay to native
    }

    @Test
    fun alipayIsAskedToPayTheOrderAndItsAnswerReachesTheGame() {
        // The status is set before paying, since the shadow reads it when the wrapper calls doPay.
        AlipayAnswer.answer = mapOf("resultStatus" to "9000")
        val told = Told()
        val (pay, alipay) = payNatively(told, "Alipay")
        assertTrue(idleUntil { alipay.isFinishing })
        // The order string carries the id of the order the test server made last, which ties the
        // payment to this order.
        assertEquals("app_id=2021000000000000&out_trade_no=${server.lastOrderId()}&subject=Game order", AlipayAnswer.asked)
        // returnTo hands the finished native screen's result back to the pay screen, and the
        // outcome is checked after that.
        returnTo(pay, alipay)
        assertEquals(listOf("success"), told.said)
    }

    @Test
    fun aCancelledAlipayIsAnError() {
        AlipayAnswer.answer = mapOf("resultStatus" to "6001")
        val told = Told()
        val (pay, alipay) = payNatively(told, "Alipay")
        assertTrue(idleUntil { alipay.isFinishing })
        // The cancel status shows the cancel hint as a toast from the native screen itself before
        // it finishes.
        assertTrue(ShadowToast.showedToast(alipay.getString(R.string.shipper_str_pay_cancel_hint)))
        returnTo(pay, alipay)
        assertEquals(listOf("error"), told.said)
    }

    @Test
    fun theWeChatMiniProgramIsLaunchedForTheOrder() {
        val (_, wechat) = payNatively(Told(), "WeChat")
        // The app id is read from WXPayEntryActivity, not from the native screen.
        assertEquals("wx0000000000000001", WXPayEntryActivity.appId)
        // Unlike Alipay's screen, which finishes on its answer, this one stays open.
        assertFalse(wechat.isFinishing)
    }

    @Test
    fun zfypayAndHeepayGoNoFurtherThanReadingTheOrder() {
        val (pay, zfy) = payNatively(Told(), "Card (zfy)")
        assertFalse(zfy.isFinishing)
        // Taking the started intent off the queue clears it, so the next peek sees only the Heepay
        // screen's intent.
        shadowOf(pay).nextStartedActivityForResult
        pay.choose("Heepay")
        pay.click(R.id.pay_btn)
        check(idleUntil { shadowOf(pay).peekNextStartedActivityForResult() != null }) { "no native pay" }
        val heepay = Robolectric.buildActivity(ByAndroidPayingActivity::class.java,
            shadowOf(pay).peekNextStartedActivityForResult().intent).setup().get()
        // Neither the zfy screen nor the Heepay screen finishes on its own.
        assertFalse(heepay.isFinishing)
    }
}
