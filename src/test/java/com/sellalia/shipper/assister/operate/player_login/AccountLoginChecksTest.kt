/*
 * Checks the account login form's guards and its success path. With either field empty, or with
 * the agreement unticked, no login request is sent and the game gets no result. A good login
 * closes the screen and stores the account. The account field's clear icon empties the field only
 * for a completed tap inside its area. Request counts taken before each attempt are compared after
 * idle to show that nothing was sent.
 */
package com.sellalia.shipper.assister.operate.player_login

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.models.ShipperSp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountLoginChecksTest : JobTest() {
    @Test
    fun anEmptyFieldSendsNothing() {
        server.register("player3", "secret3")
        val (game, login) = openLogin()
        val sent = server.requests("/kkland")
        login.type(R.id.ext_account, "player3")
        // With the password still empty, the button does not show as selected.
        assertFalse(login.view<View>(R.id.btn_login).isSelected)
        login.click(R.id.btn_login)
        // The account is then emptied and the password filled, so each field is tried empty in
        // turn.
        login.type(R.id.ext_account, "")
        login.type(R.id.ext_pass, "secret3")
        login.click(R.id.btn_login)
        idleUntil()
        assertEquals(sent, server.requests("/kkland"))
        assertEquals(null, game.loginResult)
    }

    @Test
    fun withoutTheAgreementNothingIsSent() {
        server.register("player4", "secret4")
        val (game, login) = openLogin(agree = false)
        val sent = server.requests("/kkland")
        login.type(R.id.ext_account, "player4")
        login.type(R.id.ext_pass, "secret4")
        toastsAgain()
        login.click(R.id.btn_login)
        idleUntil()
        // The toast shown is the agreement tip.
        assertEquals(str(R.string.shipper_tip), lastToast())
        assertEquals(sent, server.requests("/kkland"))
        assertTrue(ShipperSp.isLoginOut())
        assertEquals(null, game.loginResult)
    }

    @Test
    fun theLoginScreenClosesAndTheAccountIsKept() {
        server.register("player5", "secret5")
        val (game, login) = openLogin()
        login.type(R.id.ext_account, "player5")
        login.type(R.id.ext_pass, "secret5")
        login.click(R.id.btn_login)
        assertTrue(idleUntil { game.loginResult != null })
        assertTrue(login.isFinishing)
        assertEquals("player5", ShipperSp.getLogInUser().user)
        assertEquals("Account", ShipperSp.getLogInUser().mLogInType)
        // The account list holds this one account, with no duplicate.
        assertEquals(listOf("player5"), ShipperSp.getAccountList().map { it.user })
    }

    @Test
    fun onlyATapOnTheDeleteIconClearsTheField() {
        val (_, login) = openLogin()
        val field = login.view<EditText>(R.id.ext_account)
        // The field's window position turns offsets from its right edge into touch coordinates.
        val at = IntArray(2).also { field.getLocationInWindow(it) }
        // a finger put down [x] px left of the field's right edge, then lifted or taken by a parent
        fun touch(x: Int, last: Int) = listOf(MotionEvent.ACTION_DOWN, last).forEach {
            val t = SystemClock.uptimeMillis()
            // Events go through the decor view, so the window's touch dispatch reaches the field
            // as a finger's touch would.
            login.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, it, at[0] + field.width - x.toFloat(), at[1] + field.height / 2f, 0))
        }
        login.type(R.id.ext_account, "player6")
        // 10 px left of the padding area, on the text itself, so the field keeps its text.
        touch(field.totalPaddingRight + 10, MotionEvent.ACTION_UP)
        // Inside the icon area, since totalPaddingRight includes the drawable, but cancelled,
        // which must not clear.
        touch(field.totalPaddingRight / 2, MotionEvent.ACTION_CANCEL)
        assertEquals("player6", field.text.toString())
        // Inside the icon area and lifted there, so the field is cleared.
        touch(field.totalPaddingRight / 2, MotionEvent.ACTION_UP)
        assertEquals("", field.text.toString())
    }
}
