/*
 * Wraps a SpannableStringBuilder in a chainable styling API that works in two steps. Selector
 * methods (first, last, all, range, ranges, between) replace a shared list of (start,
 * endExclusive) index pairs. Each styling method then attaches a new span to every pair in that
 * list and returns the same builder. The list starts as the whole text, so styling called before
 * any selector covers everything. first, last and all leave the list empty when the target is
 * absent, and later styling calls then do nothing.
 */
package com.sellalia.shipper.assister.funs.particle

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.BulletSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.MaskFilterSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * SpannableStringBuilder with chainable span helpers applied to the selected ranges
 */
class JssSpannableString(val context: Context, text: String) : SpannableStringBuilder(text) {
    /**
     * Holds the last resolved foreground color, written by textColor and textColor2 and read only
     * inside the same call that wrote it.
     */
    private var textColor = 0

    private var textBackgroundColor = 0

    /**
     * Every span is exclusive at both ends, so text inserted later exactly at a range boundary
     * does not take on the style.
     */
    private val spanMode = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE

    /**
     * The current selection, shared by all styling calls until a selector replaces it.
     */
    private val rangeList: MutableList<Pair<Int, Int>> = mutableListOf(0 to text.length)

    companion object {
        const val addImgPost = "★"
    }

    /**
     * Get the index List
     */
    fun indexesOf(src: String, target: String): MutableList<Int> {
        val indexList = mutableListOf<Int>()
        // Searching again from index + 1 rather than index + target.length also finds overlapping
        // matches: "aaa" with target "aa" yields [0, 1].
        var index = src.indexOf(target)
        while (index >= 0) {
            indexList.add(index);
            index = src.indexOf(target, index + 1);
        }
        return indexList
    }

    /**
     * Insert picture
     */
    fun addImg(@DrawableRes drawableId: Int): JssSpannableString {
        // A fresh ImageSpan is created per range because setSpan with an already attached span
        // object only moves it; the image is drawn in place of the selected characters.
        rangeList.forEach { range ->
            setSpan(
                ImageSpan(
                    context,
                    drawableId,
                    ImageSpan.ALIGN_BASELINE
                ),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Insert picture
     */
    fun addImg(drawable: Drawable): JssSpannableString {
        rangeList.forEach { range ->
            setSpan(
                ImageSpan(
                    drawable,
                    ImageSpan.ALIGN_BASELINE
                ),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Insert picture
     */
    fun addImgCenter(@DrawableRes drawableId: Int, size: Int): JssSpannableString {
        // Each range fetches its own drawable and sizes it to a size x size square in pixels; if
        // the lookup returns null, that range is skipped without error.
        rangeList.forEach { range ->
            ContextCompat.getDrawable(context, drawableId)?.apply {
                bounds = Rect(0, 0, size, size)
                // Inside apply, this is the drawable, while setSpan resolves to the enclosing
                // builder because Drawable has no such method.
                setSpan(
                    CenterAlignImageSpan(this),
                    range.first, range.second, spanMode
                )
            }
        }
        return this
    }

    /**
     * Insert picture
     */
    fun addImgCenter(drawable: Drawable): JssSpannableString {
        // All ranges share the caller's drawable instance, so whatever bounds it already has are
        // used.
        rangeList.forEach { range ->
            setSpan(
                CenterAlignImageSpan(drawable),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Insert picture
     */
    fun addImgCenter(drawable: Drawable, size: Int): JssSpannableString {
        rangeList.forEach { range ->
            drawable.bounds = Rect(0, 0, size, size)
            setSpan(
                CenterAlignImageSpan(drawable),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Single characters span
     */
    fun first(target: String): JssSpannableString {
        rangeList.clear()
        // Only the first occurrence is kept: in "a-b-a", target "a" selects (0, 1).
        val start = this.toString().indexOf(target)
        if (start >= 0) rangeList.add(start to start + target.length)
        return this
    }

    /**
     * Last character span
     */
    fun last(target: String): JssSpannableString {
        rangeList.clear()
        // Only the last occurrence is kept: in "a-b-a", target "a" selects (4, 5).
        val start = this.toString().lastIndexOf(target)
        if (start >= 0) rangeList.add(start to start + target.length)
        return this
    }

    /**
     * All character spans
     */
    fun all(target: String): JssSpannableString {
        rangeList.clear()
        // Every occurrence becomes its own range, so "a-b-a" with target "a" selects (0, 1) and
        // (4, 5).
        indexesOf(this.toString(), target).forEach { index ->
            rangeList.add(index to index + target.length)
        }
        return this
    }

    /**
     * Characters are spanned from from to to, including characters at both ends
     */
    fun range(from: Int, to: Int): JssSpannableString {
        rangeList.clear()
        // to is inclusive here and is turned into the exclusive end that Spannable expects:
        // range(2, 4) covers indices 2, 3 and 4 as (2, 5).
        rangeList.add(from to to + 1)
        return this
    }

    /**
     * Multiple character ranges
     */
    fun ranges(ranges: List<Pair<Int, Int>>): JssSpannableString {
        rangeList.clear()
        // Unlike range, these pairs are stored as given, so each second value is already treated
        // as an exclusive end.
        rangeList.addAll(ranges)
        return this
    }

    /**
     * Set the font size
     */
    fun size(dp: Int): JssSpannableString {
        // The true flag makes AbsoluteSizeSpan read the value as density-independent pixels
        // instead of raw pixels.
        rangeList.forEach { range ->
            setSpan(
                AbsoluteSizeSpan(dp, true),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Set font size ratio to the original
     */
    fun scaleSize(proportion: Float): JssSpannableString {
        // proportion multiplies the surrounding size: 1.5F turns 14sp text into 21sp.
        rangeList.forEach { range ->
            setSpan(
                RelativeSizeSpan(proportion),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Set the font
     */
    fun font(font: String): JssSpannableString {
        // font is a family name handed to TypefaceSpan, such as "serif" or "monospace".
        rangeList.forEach { range ->
            setSpan(
                TypefaceSpan(font),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Set bold
     */
    fun bold(): JssSpannableString {
        rangeList.forEach { range ->
            setSpan(
                StyleSpan(Typeface.BOLD),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Set italics
     */
    fun italic(): JssSpannableString {
        rangeList.forEach { range ->
            setSpan(
                StyleSpan(Typeface.ITALIC),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Sets bold italics
     */
    fun bold_italic(): JssSpannableString {
        rangeList.forEach { range ->
            setSpan(
                StyleSpan(Typeface.BOLD_ITALIC),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Set as normal font
     */
    fun normal(): JssSpannableString {
        // StyleSpan ORs its style into the current typeface style, so a NORMAL span adds nothing
        // and does not undo bold or italic spans already on the range.
        rangeList.forEach { range ->
            setSpan(
                StyleSpan(Typeface.NORMAL),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Set font color
     */
    fun textColor(@ColorRes colorRes: Int): JssSpannableString {
        // The resource id is resolved to an ARGB int before the spans are built.
        textColor = ContextCompat.getColor(context, colorRes)
        rangeList.forEach { range ->
            setSpan(
                ForegroundColorSpan(textColor),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Set font color
     */
    fun textColor2(colorText: Int): JssSpannableString {
        // Takes an already resolved ARGB int, such as Color.RED, rather than a resource id.
        textColor = colorText
        rangeList.forEach { range ->
            setSpan(
                ForegroundColorSpan(textColor),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Set the font gradient
     */
    fun textLinerColor(colorStartText: Int, colorEndText: Int, lineHeight: Int): JssSpannableString {
        // Both colors and lineHeight go to a new LinearGradientForegroundSpan for each range.
        rangeList.forEach { range ->
            setSpan(
                LinearGradientForegroundSpan(colorStartText, colorEndText, lineHeight),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Set the background color
     */
    fun backgroundColor(@ColorRes colorRes: Int): JssSpannableString {
        // The background color resource is resolved once, and that single int is shared by every
        // range's span.
        textBackgroundColor = ContextCompat.getColor(context, colorRes)
        rangeList.forEach { range ->
            setSpan(
                BackgroundColorSpan(textBackgroundColor),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Set the underline
     */
    fun underline(): JssSpannableString {
        rangeList.forEach { range ->
            setSpan(
                UnderlineSpan(),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Set font strikethrough
     */
    fun strikethrough(): JssSpannableString {
        rangeList.forEach { range ->
            setSpan(
                StrikethroughSpan(),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Set the subscript of the font
     */
    fun subscript(): JssSpannableString {
        // Subscript and superscript only shift the baseline and keep the text size; pair them with
        // scaleSize to shrink the text as well.
        rangeList.forEach { range ->
            setSpan(
                SubscriptSpan(),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Set superscript
     */
    fun superscript(): JssSpannableString {
        rangeList.forEach { range ->
            setSpan(
                SuperscriptSpan(),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Set the intermediate text
     */
    fun between(startText: String, endText: String): JssSpannableString {
        rangeList.clear()
        // The start is measured from the first startText and the end from the last endText, so one
        // delimiter string can be used for both sides.
        rangeList.add(this.toString().indexOf(startText) + startText.length + 1 to this.toString().lastIndexOf(endText) - 1)
        return this
    }

    /**
     * Set blur
     */
    fun blurMask(radius: Float = 16F): JssSpannableString {
        // radius is in pixels; Blur.NORMAL blurs both inside and outside the glyph edges.
        rangeList.forEach { range ->
            setSpan(
                MaskFilterSpan(BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Custom bullet points
     */
    fun bullet(dp: Int, @ColorRes colorRes: Int? = null): JssSpannableString {
        // Without a color resource the bullet is drawn transparent, so only the gap width, which
        // BulletSpan reads in pixels, shows as indentation.
        val color = if (colorRes != null) {
            ContextCompat.getColor(context, colorRes)
        } else {
            ContextCompat.getColor(context, android.R.color.transparent)
        }
        rangeList.forEach { range ->
            setSpan(
                BulletSpan(dp, color),
                range.first, range.second, spanMode
            )
        }
        return this
    }

    /**
     * Text clicks
     */
    fun onClick(
        textView: TextView,
        @ColorRes colorRes: Int,
        onTextClickListener: () -> Unit
    ): JssSpannableString {
        rangeList.forEach { range ->
            setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onTextClickListener()
                    }

                    // Called on every redraw: the default link styling is applied first, then the
                    // color is re-read from resources and the underline and shadow are removed.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = ContextCompat.getColor(context, colorRes)
                        ds.isUnderlineText = false // 去掉下划线
                        ds.clearShadowLayer()
                    }
                },
                range.first, range.second, spanMode
            )
        }
        // A transparent highlight hides the press flash, and LinkMovementMethod routes touches to
        // ClickableSpan.onClick, without which the spans never fire. The builder itself is not set
        // on textView here.
        textView.highlightColor = Color.TRANSPARENT
        textView.movementMethod = LinkMovementMethod.getInstance()
        return this
    }

}
