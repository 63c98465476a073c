/*
 * Covers the guest login panel. With its own agreement box ticked, the guest button logs the game
 * in and closes the login screen, and the panel's hint is the configured tourist content. With the
 * box unticked, the tap only shows the tip toast and sends no /kkvisitor request.
 */
package com.sellalia.shipper.assister.operate.player_login

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.shipper.Shipper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GuestLoginTest : JobTest() {
    @Test
    fun aGuestLogsInWithTheHint() {
        val (game, login) = openLogin()
        assertEquals(View.VISIBLE, login.view<View>(R.id.tv_other_login).visibility)
        login.click(R.id.tv_other_login)
        val fast = login.topPanel()
        // The hint comes from the server config that openLogin waited for, so gameBackground is
        // non-null here.
        assertEquals(Shipper.getConfigurator().gameBackground!!.touristContent, fast.findViewById<TextView>(R.id.tv_tourist).text.toString())
        fast.findViewById<CheckBox>(R.id.main_july_mobile_reg_rb).isChecked = true
        fast.tap(R.id.btn_dialog_s)
        assertTrue(idleUntil { game.loginResult != null })
        assertTrue(login.isFinishing)
    }

    @Test
    fun theGuestWaitsForTheAgreement() {
        val (game, login) = openLogin()
        login.click(R.id.tv_other_login)
        val fast = login.topPanel()
        fast.findViewById<CheckBox>(R.id.main_july_mobile_reg_rb).isChecked = false
        // Request count before the tap; equality afterwards shows that no guest login was sent.
        val sent = server.requests("/kkvisitor")
        fast.tap(R.id.btn_dialog_s)
        idleUntil()
        assertEquals(str(R.string.shipper_tip), lastToast())
        assertEquals(sent, server.requests("/kkvisitor"))
        assertEquals(null, game.loginResult)
    }
}
