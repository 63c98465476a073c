/*
 * Covers the reset-password panel opened from the login screen. One test resets by SMS code and
 * then logs in with the new password. The other checks the refusals shown as toasts, in the order
 * the panel checks them: no phone, an unknown phone, empty fields and a wrong code. The local tap
 * helper clears the toast state before and after each tap, so each assertion sees only its own
 * toast.
 */
package com.sellalia.shipper.assister.operate.player_login

import android.widget.CheckBox
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ForgetPassWordTest : JobTest() {
    @Test
    fun aNewPasswordByCodeThenLogin() {
        // The account is registered with its phone, so a code request for that number is accepted.
        server.register("forgetful", "old111", "5550001")
        val (game, login) = openLogin()
        login.click(R.id.ll_forget)
        val reset = login.topPanel()
        reset.typeIn(R.id.mobileTv, "5550001")
        reset.tap(R.id.cs_auth_code_btn)
        // Waits until the server has issued a code for the number; that code is then read back and
        // typed in.
        assertTrue(idleUntil { server.lastSmsCode("5550001") != null })
        reset.typeIn(R.id.cs_auth_code, server.lastSmsCode("5550001")!!)
        reset.typeIn(R.id.ext_pass, "new222")
        reset.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        // Resets the toast rate limit so that the success toast is shown and can be matched.
        toastsAgain()
        reset.tap(R.id.cs_login)
        assertTrue(idleUntil { lastToast() == str(R.string.shipper_str_reset_password_success_hint) })
        // A successful reset removes the panel from its container, which leaves the login form for
        // the login with the new password.
        assertTrue(reset.parent == null)
        login.type(R.id.ext_account, "forgetful")
        login.type(R.id.ext_pass, "new222")
        login.click(R.id.btn_login)
        assertTrue(idleUntil { game.loginResult != null })
    }

    @Test
    fun resetRefusals() {
        server.register("forgetful2", "old111", "5550002")
        val (game, login) = openLogin()
        login.click(R.id.ll_forget)
        val reset = login.topPanel()
        // toastsAgain before the tap lets the toast show despite the 2 s limit. ShadowToast.reset
        // after reading keeps one refusal's toast from being taken for the next one.
        fun tap(id: Int): String? {
            toastsAgain()
            reset.tap(id)
            idleUntil { lastToast() != null }
            return lastToast().also { ShadowToast.reset() }
        }
        // With the phone field still empty, the code button gives the illegal-number hint.
        assertEquals(str(R.string.shipper_str_illegal_phone_number_hint_1), tap(R.id.cs_auth_code_btn))
        reset.typeIn(R.id.mobileTv, "5559999")
        assertEquals("This phone has no account", tap(R.id.cs_auth_code_btn))
        reset.typeIn(R.id.mobileTv, "5550002")
        // The box is ticked, so the later refusals come from the empty code and password and then
        // from the wrong code.
        reset.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        assertEquals(str(R.string.shipper_str_account_or_password_verification_code_not_null_hint), tap(R.id.cs_login))
        reset.typeIn(R.id.cs_auth_code, "000000")
        reset.typeIn(R.id.ext_pass, "new222")
        assertEquals("Wrong verification code", tap(R.id.cs_login))
        assertEquals(null, game.loginResult)
    }
}
