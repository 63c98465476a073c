/*
 * Covers the phone login on the login screen: choosing a dial code from the searchable country
 * list, requesting an SMS code and logging in with it, and the countdown that disables the code
 * button. It also checks the letter headers of the list after a search is cleared, and the
 * refusals for bad numbers and codes. pickCountry filters the list by name and clicks the row
 * whose locale matches, so the dial code shown comes from that row.
 */
package com.sellalia.shipper.assister.operate.player_login

import android.widget.ListView
import android.widget.TextView
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.dial_code.CountryCodingV2
import com.sellalia.shipper.assister.funs.models.ShipperSp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MobileLoginTest : JobTest() {
    private fun EnterActivity.pickCountry(search: String, locale: String) {
        click(R.id.mCountryCode)
        type(R.id.mSearchTv, search)
        val list = view<ListView>(R.id.rv_country)
        // first throws if the filtered list has no row with that locale, so a search that hides
        // the country fails here.
        val at = (0 until list.adapter.count).first { (list.adapter.getItem(it) as CountryCodingV2).locale == locale }
        // performItemClick with a null view still goes through the list's item click listener, as
        // a tap would.
        list.performItemClick(null, at, 0)
    }

    @Test
    fun aPhoneLogsInWithItsSmsCode() {
        val (game, login) = openLogin()
        login.view<android.view.View>(R.id.btn_mobile_login_btn).performClick()
        login.pickCountry("China", "CN")
        assertEquals("+86", login.view<TextView>(R.id.tvCountryCode).text.toString())
        login.type(R.id.mobileTv, "13812345678")
        login.click(R.id.btn_mobile_reg_code)
        assertTrue(idleUntil { server.lastSmsCode("13812345678") != null })
        // The countdown pattern is the resource text with (\d+) in place of the seconds, so any
        // remaining count matches, for example the text for 59 or for 58.
        val countdown = Regex(str(R.string.shipper_str_reget_verification_code_count_down, "(\\d+)"))
        assertTrue(idleUntil { countdown.matches(login.view<TextView>(R.id.btn_mobile_reg_code).text) })
        // The button is not clickable during the countdown, so a second request cannot be sent.
        assertFalse(login.view<TextView>(R.id.btn_mobile_reg_code).isClickable)
        login.type(R.id.edt_mobile_reg_et, server.lastSmsCode("13812345678")!!)
        login.click(R.id.txt_mobile_verify_next)
        assertTrue(idleUntil { game.loginResult != null })
        // The stored user records that this login came by phone.
        assertEquals("Mobile", ShipperSp.getLogInUser().mLogInType)
        assertTrue(login.isFinishing)
    }

    @Test
    fun aClearedSearchHeadsEachLetterOnce() {
        val (_, login) = openLogin()
        login.view<android.view.View>(R.id.btn_mobile_login_btn).performClick()
        login.click(R.id.mCountryCode)
        login.type(R.id.mSearchTv, "Z")
        // Typing Z and then clearing the search rebuilds the full list; the test checks that the
        // rebuilt rows show each letter header once.
        login.type(R.id.mSearchTv, "")
        val list = login.view<ListView>(R.id.rv_country)
        // the first row's letter is the floating header's; every other letter heads its first row
        val heads = (1 until list.adapter.count).filter {
            list.adapter.getView(it, null, list).findViewById<android.view.View>(R.id.mLeText).visibility == android.view.View.VISIBLE
        }.map { (list.adapter.getItem(it) as CountryCodingV2).onFirstLetter }
        // letters holds every distinct first letter in row order. Without the first one, which the
        // floating header shows, it must equal the headers visible in rows 1 onward. For example,
        // rows A, A, B, C, C give heads [B, C].
        val letters = (0 until list.adapter.count).map { (list.adapter.getItem(it) as CountryCodingV2).onFirstLetter }.distinct()
        assertEquals(letters.drop(1), heads)
    }

    @Test
    fun phoneAndCodeChecks() {
        val (game, login) = openLogin()
        login.view<android.view.View>(R.id.btn_mobile_login_btn).performClick()
        // Clears the toast limit before the tap and the toast state after reading, so each check
        // sees only its own toast.
        fun tap(id: Int): String? {
            toastsAgain()
            login.click(id)
            idleUntil { lastToast() != null }
            return lastToast().also { ShadowToast.reset() }
        }
        login.pickCountry("United States", "US")
        // With the US chosen and no number typed, the code request gives the first illegal-number
        // hint.
        assertEquals(str(R.string.shipper_str_illegal_phone_number_hint_1), tap(R.id.btn_mobile_reg_code))
        login.type(R.id.mobileTv, "12345")
        // A number is typed but no code, so next asks for the code.
        assertEquals(str(R.string.shipper_str_enter_verification_code_alert), tap(R.id.txt_mobile_verify_next))
        login.type(R.id.edt_mobile_reg_et, "000000")
        // The server's refusal of the code reaches the player as the toast text.
        assertEquals("Wrong verification code", tap(R.id.txt_mobile_verify_next))
        login.pickCountry("China", "CN")
        // Switching to China with the same five-digit number gives the other illegal-number hint,
        // so the number check depends on the chosen country.
        assertEquals(str(R.string.shipper_str_illegal_phone_number_hint), tap(R.id.btn_mobile_reg_code))
        assertEquals(null, game.loginResult)
    }
}
