/*
 * Models one dial-code entry (code, locale, English name and an optional display tag) and answers
 * search and display questions about it. Matching in compared and relatedKeyWord works character
 * by character on countryName, which prefers countryTag over en. Equality and hashing use only en,
 * so entries with different codes but the same en count as duplicates in sets and maps.
 */
package com.sellalia.shipper.assister.dial_code

import com.sellalia.shipper.assister.particle.PinyinConverter
import java.util.Locale

data class CountryCodingV2(val code: String, val locale: String, val en: String, var countryTag: String? = "", var keyWord: String = "", var firstLetter: String = "", var mLast: CountryCodingV2? = null) {
    /**
     * Adds a character once for every matching pair, case-sensitively, so "aa" against "Canada"
     * (three a's) gives six entries.
     */
    private fun sharedChars(mSearchText: String): List<String> {
        val list = ArrayList<String>()
        for (it in countryName) {
            for (text in mSearchText) {
                if (text == it) {
                    list.add(text.toString())
                }
            }
        }
        return list
    }


    /**
     * 判断符合条件
     * @param mSearchText 待匹配文本
     */
    fun compared(mSearchText: String): Boolean {
        // An empty search matches every entry.
        if (mSearchText.isEmpty()) {
            return true
        }
        // code is compared without the "+" that onCode adds, and a single character shared with
        // countryName is enough for a match.
        val onCode = code == mSearchText
        val onKeyWord = sharedChars(mSearchText).isNotEmpty()
        return onCode || onKeyWord
    }


    /**
     * 如果对比的对象不是这个类,或这个类的 "en"值 与现有的 **不同** 返回false
     */
    override fun equals(other: Any?): Boolean {
        if (other !is CountryCodingV2) {
            return false
        }
        return other.en == en
    }

    companion object {
        private const val TAG = "CountryCodingV2"
    }

    /**
     * @param countryCode 国家代码,见 [Locale]
     */
    private fun localeToEmoji(countryCode: String): String {
        // Only two-character codes produce a flag; anything else gives an empty string.
        if (countryCode.length != 2) {
            return ""
        }
        val countryCode = (if (countryCode.lowercase(Locale.ROOT) == "uk") "gb" else countryCode).uppercase(Locale.ROOT)
        // Each letter's offset from 'A' is added to 0x1F1E6; "de" gives offsets 3 and 4. toChars
        // turns each code point into a surrogate pair.
        val firstLetter = countryCode[0].code - 0x41 + 0x1F1E6
        val secondLetter = countryCode[1].code - 0x41 + 0x1F1E6
        return String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
    }


    /**
     * 国家的名称
     * 国家的名称可以与 [en] 不同 优先级 [countryTag] > [en]
     */
    val countryName: String get() {
        val tag = countryTag
        return if (tag.isNullOrEmpty()) en else tag
    }

    /**
     * 获取国旗的 [Unicode]
     */
    val flagUnicode: String get() {
        return localeToEmoji(locale)
    }

    val onCode: String get() {
        return "+$code"
    }

    /**
     * 获取此条目的首字母 (若 firstLetter 不是纯英文字母,返回 "#")
     */
    val onFirstLetter: String get() {
        return if (!PinyinConverter.checkIfEnglishOnly(firstLetter)) {
            "#"
        } else {
            firstLetter.uppercase(Locale.ROOT)
        }
    }

    val relatedKeyWord: Collection<String>
        get() {
            val list = ArrayList<String>()
            // Same matching as sharedChars, but against keyWord instead of a search text.
            for (text in countryName) {
                for (keyChar in keyWord) {
                    if (text == keyChar) {
                        list.add(text.toString())
                    }
                }
            }
            return list
        }

    override fun hashCode(): Int {
        // Only en, as in equals.
        return en.hashCode()
    }
}
