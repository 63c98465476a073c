/*
 * Checks MoneyInputFilter, built here for two decimals and a maximum of 1000.0. The test calls its
 * InputFilter.filter directly on a SpannableStringBuilder and splices the returned text into the
 * old one, as an EditText would.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge

import android.text.SpannableStringBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoneyInputFilterTest {
    private val filter = MoneyInputFilter(2, 1000.0)

    /** What the field shows after typing [typed] at the end of [before], or over its range [from] to [to]. */
    private fun type(before: String, typed: String, from: Int = before.length, to: Int = from): String {
        val dest = SpannableStringBuilder(before)
        // The filter gets the whole typed text as its source, plus the destination range from
        // until to that the text would replace. What it returns is what gets inserted.
        val out = filter.filter(typed, 0, typed.length, dest, from, to)
        // An empty return leaves the old text, minus any range that was selected.
        return before.replaceRange(from, to, out)
    }

    @Test
    fun digitsAndOneDotAreTaken() {
        assertEquals("12", type("1", "2"))
        assertEquals("12.5", type("12.", "5"))
        assertEquals("12.", type("12.", "."))
        assertEquals("12", type("12", "a"))
    }

    @Test
    fun aLeadingZeroOrDotBecomesZeroDot() {
        // Typing 0 or a dot into an empty field gives "0.".
        assertEquals("0.", type("", "0"))
        assertEquals("0.", type("", "."))
    }

    @Test
    fun decimalsAndMaximumAreLimited() {
        assertEquals("12.34", type("12.34", "5"))
        assertEquals("1000", type("1000", "0"))
        assertEquals("0.0", type("0.0", "0"))
    }

    @Test
    fun aSelectionIsReplacedAndJudgedAsReplaced() {
        assertEquals("7", type("123", "7", 0, 3))
        assertEquals("5", type("1000", "5", 0, 4))
        // Typing 9 over the first character of 1000 would make 9000, which is over 1000, so the
        // field stays. Typing 5 over all of 1000 is judged on 5 alone.
        assertEquals("1000", type("1000", "9", 0, 1))
    }

    @Test
    fun aPastedSecondDotLeavesTheFieldAsItWas() {
        // Pasting 1.5 after 12.3 would give a second dot, so the whole paste is dropped, not just
        // the dot.
        assertEquals("12.3", type("12.3", "1.5"))
        assertEquals("12", type("12", "1.2.3"))
    }
}
