/*
 * Covers registration from the login screen. A new account logs the game in and becomes the stored
 * user. The refusals are checked in the order the screen makes them: agreement, empty fields,
 * mismatched passwords, then the server's answer. tryIt fills all three fields before each tap and
 * clears the toast state around it, so each assertion sees only that attempt's toast.
 */
package com.sellalia.shipper.assister.operate.player_login

import android.widget.CheckBox
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.models.ShipperSp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SignUpTest : JobTest() {
    @Test
    fun signingUpLogsIn() {
        val (game, login) = openLogin()
        login.click(R.id.ll_register)
        val signUp = login.topPanel()
        signUp.typeIn(R.id.mAccountTv, "newbie")
        signUp.typeIn(R.id.ext_pass, "pw1234")
        signUp.typeIn(R.id.cs_confirm_pass, "pw1234")
        signUp.tap(R.id.cs_login)
        assertTrue(idleUntil { game.loginResult != null })
        assertTrue(game.loginResult!!.contains("newbie"))
        assertEquals("newbie", ShipperSp.getLogInUser().user)
        assertTrue(login.isFinishing)
    }

    @Test
    fun signUpRefusals() {
        server.register("taken", "pw0000")
        // The screen is opened with the agreement unticked, so the first refusal is the tip to
        // agree even though the fields are valid.
        val (game, login) = openLogin(agree = false)
        login.click(R.id.ll_register)
        val signUp = login.topPanel()
        fun tryIt(name: String, pass: String, confirm: String): String? {
            signUp.typeIn(R.id.mAccountTv, name)
            signUp.typeIn(R.id.ext_pass, pass)
            signUp.typeIn(R.id.cs_confirm_pass, confirm)
            toastsAgain()
            signUp.tap(R.id.cs_login)
            idleUntil { lastToast() != null }
            return lastToast().also { ShadowToast.reset() }
        }
        assertEquals(str(R.string.shipper_tip), tryIt("someone", "pw1", "pw1"))
        signUp.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        // Once the box is ticked, an empty name is refused before the passwords are compared.
        assertEquals(str(R.string.shipper_str_name_or_password_not_null_hint), tryIt("", "pw1", "pw1"))
        assertEquals(str(R.string.shipper_str_password_unequal_hint), tryIt("someone", "pw1", "pw2"))
        // A well-formed request reaches the server, and its refusal of a taken name is shown as
        // the toast text.
        assertEquals("The account already exists", tryIt("taken", "pw1", "pw1"))
        assertEquals(null, game.loginResult)
    }
}
