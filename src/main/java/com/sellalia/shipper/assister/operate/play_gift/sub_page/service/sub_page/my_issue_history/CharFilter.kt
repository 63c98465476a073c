/*
 * Keeps the issue text on a single line by stripping line breaks from whatever is typed or pasted.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.my_issue_history

import android.text.InputFilter

/**
 * Input filters for the issue text.
 */
object CharFilter {

    /**
     * Drops line breaks (\n, \r) from typed or pasted text, e.g. "a\r\nb" is kept as "ab".
     */
    fun wnrCharFilter(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val text = source.subSequence(start, end).toString()
        // Null keeps the input as typed, so text without \n or \r is never rewritten.
        if (text.contains('\n') || text.contains('\r')) text.replace("\n", "").replace("\r", "") else null
    }
}
