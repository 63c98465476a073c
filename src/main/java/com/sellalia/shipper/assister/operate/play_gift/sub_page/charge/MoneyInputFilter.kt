/*
 * Limits an EditText to non-negative decimal amounts with at most digits fractional places and no
 * value above maxInput. Android calls filter for each edit with the inserted text and the range it
 * replaces. Returning input accepts the edit, and returning empty text drops it. Returning dest's
 * replaced range keeps the content unchanged.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils

import java.util.regex.Matcher
import java.util.regex.Pattern

class MoneyInputFilter(private val digits: Int = 2, private val maxInput: Double = Int.MAX_VALUE.toDouble()) :
    InputFilter {
    companion object {
        private const val MAX_VALUE = Int.MAX_VALUE
        private const val POINTER = "."
        private const val POINTER_LENGTH = 2
        private const val ZERO = "0"
    }

    private val mPattern: Pattern

    init {
        mPattern = Pattern.compile("([0-9]|\\.)*")
    }

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence {
        val input = source.toString()
        val originTxt = dest.toString()

        if (TextUtils.isEmpty(input)) {
            return ""
        }
        val matcher: Matcher = mPattern.matcher(input)

        if (originTxt.contains(".")) {
            //禁止输入非数字值即中文
            if (!matcher.matches()) {
                return ""
            }
            //已有小数点时不再录入.
            if (".".contentEquals(source)) {
                return ""
            }
            //已经存在小数点的情况下,限制小数的位数
            val indexOf = originTxt.indexOf(".")
            // Example with digits 2: in "12.34" the point sits at index 2, so an insertion at dend
            // 5 gives a diff of 3 and is rejected. Inserting at the end of "12.3" gives a diff of
            // 2 and passes.
            val diff = dend - indexOf
            if (diff > digits) {
                return dest?.subSequence(dstart, dend) ?: ""
            }
        } else {
            //禁止输入非数字值即中文
            if (!matcher.matches()) {
                return ""
            }
            // 首位为0给录入 格式化为0.
            if ((".".contentEquals(source) || "0".contentEquals(source)) && TextUtils.isEmpty(
                    originTxt
                )
            ) {
                // Typing "." or "0" into an empty field yields "0." instead of the raw character.
                return "0."
            }


        }

        val newValue = originTxt.replaceRange(dstart, dend, input)
        val newValueAsNumber = newValue.toDoubleOrNull() ?: return dest?.subSequence(dstart, dend) ?: ""
        //限制金额的最大值
        if (newValueAsNumber > maxInput) {
            return if (originTxt.indexOf(".") >= 0) {
                ""
            } else {
                dest?.subSequence(dstart, dend) ?: ""
            }
        }


        //不允许金额为0时录入小数点后尾数为0
        val indexOf = originTxt.indexOf(".")
        val diff = dend - indexOf

        // Example: appending "0" to "0.0" gives the value 0.0 with the point at index 1 and dend
        // 3, so diff is 2 and the edit is refused. Appending "1" gives 0.01, which is above zero
        // and passes.
        if (newValueAsNumber <= 0 && diff >= digits) {
            return ""
        }

        return input
    }

}
