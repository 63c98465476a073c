/*
 * Tests the account binding page that opens from the profile: binding a phone through the SMS code
 * dialog, and binding then unbinding a LINE account. Rows are reached through bindings() and then
 * row(), which waits out the 1 s tap debounce on the main looper's clock and idles afterwards.
 * Dialog buttons are pressed through tap(), which also resets the toast throttle and returns the
 * toast shown. Whether an account is bound is read from the fragment's list, where isLogin "1"
 * means bound.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.operate.play_gift.CentreTest
import com.sellalia.shipper.assister.operate.play_gift.PlayGiftActivity
import com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.account_band.AccountBandSettingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import signin.SignInStandIn

/** Account binding: a phone through the SMS dialog, a LINE account bound and unbound. */
class AccountBindingTest : CentreTest() {

    /** The binding page, its rows loaded (Facebook, Line, Google, Phone, Twitter). */
    private fun PlayGiftActivity.bindings(): AccountBandSettingFragment {
        // Profile row 2 opens the binding page, which is taken to be the last fragment added.
        profileRow(2)
        val page = supportFragmentManager.fragments.last() as AccountBandSettingFragment
        // Five mTxt labels mean every binding row has been filled from the list.
        check(idleUntil { page.view?.texts(R.id.mTxt)?.size == 5 }) { "no binding list" }
        return page
    }

    private fun AccountBandSettingFragment.row(index: Int) {
        later()
        (requireView().all(R.id.mTxt)[index].parent.parent as View).performClick()
        idleUntil()
    }

    /** Taps are debounced by 1 s of the main looper's clock. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

    /**
     * first throws NoSuchElementException if no entry carries that name.
     */
    private fun AccountBandSettingFragment.bound(name: String) = list.first { it.name == name }.isLogin == "1"

    private fun View.tap(id: Int): String? {
        toastsAgain()
        later()
        v<View>(id).performClick()
        // Waits for any toast to exist, then returns the latest one for the caller to compare.
        idleUntil { lastToast() != null }
        return lastToast()
    }

    @Test
    fun aPhoneIsBoundWithItsSmsCode() {
        val centre = openCentre("phoner")
        val page = centre.bindings()
        page.row(3)
        val dialog = page.childFragmentManager.findFragmentByTag("AccountBandWithMobileDialog") as DialogFragment
        val d = dialog.requireView()
        // With no number typed, asking for a code is refused with the illegal phone number hint.
        assertEquals(centre.getString(R.string.shipper_str_illegal_phone_number_hint_1), d.tap(R.id.btn_mobile_reg_code))
        d.v<EditText>(R.id.mobileTv).setText("0912345678")
        d.tap(R.id.btn_mobile_reg_code)
        // lastSmsCode is null when no code was asked for this number, which the check turns into a
        // failure.
        val code = server.lastSmsCode("0912345678")
        check(code != null) { "no SMS code was requested" }
        d.v<EditText>(R.id.edt_mobile_reg_et).setText("000000")
        // A wrong code is refused before the real one is tried.
        assertEquals("Wrong verification code", d.tap(R.id.btn_mobile_banding))
        d.v<EditText>(R.id.edt_mobile_reg_et).setText(code)
        assertEquals(centre.getString(R.string.shipper_str_binding_success_hint), d.tap(R.id.btn_mobile_banding))
        assertTrue(idleUntil { page.bound("Phone") })
    }

    @Test
    fun aLineAccountIsBoundAndUnbound() {
        val centre = openCentre("liner")
        val page = centre.bindings()
        // giveIdentity sets the identity the next LINE sign-in returns. It is given again before
        // the second tap, which unbinds the bound row.
        SignInStandIn.giveIdentity("line", "l-7", "Lina")
        page.row(1)
        assertTrue(idleUntil { page.bound("Line") })
        SignInStandIn.giveIdentity("line", "l-7", "Lina")
        page.row(1)
        assertTrue(idleUntil { !page.bound("Line") })
    }
}
