/*
 * Caps a charge amount field: every edit is checked against the whole text it would leave behind,
 * not just the characters typed.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge

import android.text.InputFilter
import android.text.Spanned

/**
 * Refuses an edit whose resulting number would be greater than maxValue; other edits pass as typed.
 */
class MaxValueInputFilter(private val maxValue: Int) : InputFilter {

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val old = dest?.toString() ?: ""
        // Splices the edit into the old text: old "12" with dstart = dend = 2 and source "5" gives
        // "125".
        val newValue = old.substring(0, dstart) + (source?.subSequence(start, end) ?: "") + old.substring(dend)
        // Text that does not parse as a number, such as "" or "-", passes unchanged.
        val number = newValue.toDoubleOrNull() ?: return null
        // "" drops the edit and null keeps it: with maxValue 100, "101" is refused while "100" and
        // "100.0" pass.
        return if (number > maxValue) "" else null
    }
}
