/*
 * Two helpers for name text: one folds letters to their unaccented forms, the other tells whether
 * a name is plain Latin letters.
 */
package com.sellalia.shipper.assister.particle

import java.text.Normalizer

/**
 * Turns a name into plain letters for the dial-code list's index and sorting: accents are
 * dropped (e.g. "Việt Nam" -> "Viet Nam", "Đức" -> "Duc"); other characters are kept as they are.
 */
object PinyinConverter {
    /**
     * Matches the combining marks that NFD splits off, such as the accents of "ệ".
     */
    private val mMarks = Regex("\\p{Mn}+")
    private val mEnglish = Regex("^[A-Za-z]+$")

    @JvmStatic
    fun onConverter(text: String): String =
        Normalizer.normalize(text.replace('đ', 'd').replace('Đ', 'D'), Normalizer.Form.NFD)
            .replace(mMarks, "")

    /**
     * Spaces, digits, an empty string and null all give false.
     */
    @JvmStatic
    fun checkIfEnglishOnly(text: String?): Boolean = text != null && mEnglish.matches(text)
}
