/*
 * Scales this text view's compound drawables to one icon size and can tint them. The init block
 * reads the size and color attributes. It builds a SRC_IN color filter only when the color differs
 * from the transparent default, then sizes and tints the drawables already set in XML.
 * setDrawableLeft and setDrawableTop give a new drawable the same treatment and store it in the
 * shared mDrawableArray, so each call keeps the drawables held in the other slots.
 */
package com.sellalia.shipper.assister.funs.assem

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Size
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.sellalia.shipper.assister.R
import kotlin.math.max

class IconText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    /**
     * The 20 is a dp value used only as the attribute fallback; after init this holds pixels.
     */
    private var iconSize: Float = 20f
    private var mDrawableArray = arrayOfNulls<Drawable>(4)
    private var iconColor: Int = 0
    private var iconTextColor: ColorFilter? = null

    init {
        val mAttrs = context.obtainStyledAttributes(attrs, R.styleable.IconText)
        iconSize =
            (mAttrs.getDimensionPixelSize(
                R.styleable.IconText_jw_text_icon_size,
                dp2px(context, iconSize)
            )) * 1f
        iconColor =
            mAttrs.getColor(
                R.styleable.IconText_jw_text_icon_color,
                ContextCompat.getColor(context, tempColorId)
            )
        mAttrs.recycle()

        // Transparent doubles as the "no tint" marker, so an unset attribute and an explicitly
        // transparent color both leave iconTextColor null.
        if (iconColor != ContextCompat.getColor(context, tempColorId)) {
            iconTextColor = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        }

        // Slots 0..3 are start, top, end and bottom; bounds must be set first because
        // setCompoundDrawablesRelative uses each drawable's own bounds.
        mDrawableArray = compoundDrawablesRelative
        for (index in 0 until mDrawableArray.size) {
            val size = mSize(drawable = mDrawableArray[index])
            this.mDrawableArray[index]?.run {
                setBounds(0, 0, size.width, size.height)
                iconTextColor?.run {
                    setColorFilter(this)
                }
            }
        }
        setCompoundDrawablesRelative(
            mDrawableArray[0], mDrawableArray[1], mDrawableArray[2], mDrawableArray[3]
        )
    }

    private fun dp2px(context: Context, dpValue: Float): Int {
        val scale: Float = context.resources.displayMetrics.density
        // Rounds to the nearest pixel: 20 dp at density 3.0 gives 60.5, truncated to 60.
        return (dpValue * scale + 0.5f).toInt()
    }

    private fun mSize(drawable: Drawable?): Size {
        return drawable?.run {
            val fWidth = (intrinsicWidth * 1.0f)
            val fHeight = (intrinsicHeight * 1.0f)
            // The larger ratio wins, so the shorter side becomes iconSize: a 40x20 drawable with
            // iconSize 60 gives rate max(1.5, 3) = 3 and bounds 120x60.
            val rate = (iconSize * 1.0f).run scale@{
                return@scale max((this / fWidth), (this / fHeight))
            }
            Size((fWidth * rate).toInt(), (fHeight * rate).toInt())
        } ?: Size(0, 0)
    }

    fun setDrawableLeft(mDrawable: Drawable) {
        // This is the field itself, not a copy, so the new drawable stays in slot 0 for later
        // setDrawableTop calls.
        val drawableArray = mDrawableArray
        val size = mSize(drawable = mDrawable)
        mDrawable.setBounds(0, 0, size.width, size.height)
        iconTextColor?.run {
            mDrawable.setColorFilter(this)
        }
        drawableArray[0] = mDrawable
        setCompoundDrawables(
            drawableArray[0], drawableArray[1], drawableArray[2], drawableArray[3]
        )
    }

    fun setDrawableTop(mDrawable: Drawable) {
        val drawableArray = mDrawableArray
        val size = mSize(drawable = mDrawable)
        mDrawable.setBounds(0, 0, size.width, size.height)
        iconTextColor?.run {
            mDrawable.setColorFilter(this)
        }
        drawableArray[1] = mDrawable
        setCompoundDrawablesRelative(
            drawableArray[0], drawableArray[1], drawableArray[2], drawableArray[3]
        )
    }

    companion object {
        const val tempColorId = android.R.color.transparent
    }
}
