/*
 * Extends an edit text with an end icon that shows only while the field has text and clears the
 * text when the right padding area is tapped. Icon resources, size, tint and a target view id come
 * from XML attributes. The init block sizes and tints each compound drawable once, and setIconEnd
 * shows or hides the end one. While attached, the view is its own text watcher, so every edit
 * re-runs setIconEnd and then the optional callback. Focus changes toggle the selected state of
 * the target view, which is found by walking up the ancestors.
 */
package com.sellalia.shipper.assister.funs.assem

import android.content.Context
import android.content.res.TypedArray
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import androidx.core.content.ContextCompat
import com.sellalia.shipper.assister.R
import kotlin.math.max

class EditTextWithDelete @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : androidx.appcompat.widget.AppCompatEditText(context, attrs, defStyle), TextWatcher {

    val editor: EditTextWithDelete
      get() = this
    val textString: String
      /**
       * Null text reads as an empty string. Both the JvmName getter and getTextString expose this
       * same value.
       */
      @JvmName("textString") get() = (text ?: "").toString()
    fun getTextString() = textString
    private var deleteRect: Rect = Rect()
    private var mDrawableArray: Array<Drawable?> = arrayOf(null, null, null, null)
    /**
     * This is the target icon edge in pixels. The 20 here is a dp default that init converts.
     */
    private var mEditIconSize: Float = 20.0f
    /**
     * The value -1 means no view is linked to this field's focus.
     */
    private var targetId: Int = -1
    private var mEditIconStart: Int = 0
    private var mEditIconEnd: Int = 0
    private var iconColor: Int = 0
    private var iconTextColor: ColorFilter? = null
    private var callback :(() -> Unit) ? = null
    private var targetIdView:View?= null


    init {

        val light = ContextCompat.getColor(context, android.R.color.transparent)
        val c: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.EditTextWithDeleteV2)
        mEditIconSize =
            c.getDimensionPixelSize(
                R.styleable.EditTextWithDeleteV2_g_edit_icon_size,
                dp2px(context, mEditIconSize)
            ) * 1.0f
        mEditIconStart =
            c.getResourceId(R.styleable.EditTextWithDeleteV2_g_edit_icon_start, 0)
        mEditIconEnd =
            c.getResourceId(R.styleable.EditTextWithDeleteV2_g_edit_icon_end, 0)
        iconColor = c.getColor(R.styleable.EditTextWithDeleteV2_g_edit_icon_color, light)
        targetId = c.getResourceId(R.styleable.EditTextWithDeleteV2_target_id,-1)
        c.recycle()

        // A transparent icon color, the default, means no tint. Asking for transparent explicitly
        // also leaves icons untinted.
        if (iconColor != light) {
            iconTextColor = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        //可获取焦点
        isFocusableInTouchMode = true
        // Relative drawables from XML are kept in start, top, end, bottom order. Configured start
        // and end icons then replace slots 0 and 2.
        mDrawableArray = compoundDrawablesRelative

        if (mEditIconStart!=0){
            mDrawableArray[0] = ContextCompat.getDrawable(context,mEditIconStart)
        }
        if (mEditIconEnd != 0) {
            mDrawableArray[2] = ContextCompat.getDrawable(context,mEditIconEnd)

        }
        //初始化Drawable 大小
        for (i in 0 until mDrawableArray.size) {
            // Null slots get a 0x0 size, and the safe calls skip their bounds and tint.
            val size = mSize(mDrawableArray[i])
                mDrawableArray[i]?.setBounds(
                    0,
                    0,
                    size.width,
                    size.height,
                )
            iconTextColor?.let { mDrawableArray[i]?.setColorFilter(it) }
        }

        setIconEnd()
        // The target is looked up on the first focus change and then cached. While it stays
        // unfound, the lookup repeats on each change.
        setOnFocusChangeListener { v, hasFocus ->
            Log.d(TAG, "hasFocus : $hasFocus")
            Log.d(TAG, "targetIdView : ${targetIdView == null}")
            if (targetIdView == null) {
                targetIdView = searchById(parent)
            }
            targetIdView?.isSelected = hasFocus

        }
    }

    private fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds the result: 20dp at density 2.75 gives 55.5, which
        // becomes 56.
        return (dpValue * scale + 0.5f).toInt()
    }

    private fun mSize(drawable: Drawable?): Size {
        if (drawable == null) {
            return Size(0, 0)
        }
        val mW = 1.0f * drawable.intrinsicWidth
        val mH = 1.0f * drawable.intrinsicHeight
        // The larger scale wins, so the shorter side reaches the target and the longer side
        // exceeds it. For example, a 40x20 drawable with a 60px target scales by 3 to 120x60.
        val ratio = max((mEditIconSize / mW), (mEditIconSize / mH))
        return Size((mW * ratio).toInt(), (mH * ratio).toInt())
    }

    private fun searchById(mView: ViewParent?):View? {
            if (targetId ==-1) return null
        Log.d(TAG, "searchById targetId: $targetId")
        Log.d(TAG, "searchById mView : $mView")
        Log.d(TAG, "searchById mView type: ${mView is View}")
        // findViewById searches each ancestor and its whole subtree, so a sibling or cousin view
        // can match. The climb returns null once the parent is no longer a View.
        return when(mView) {
            is View -> {
                val parent = mView.parent
                val targetIdView = mView.findViewById<View>(targetId)
                if (targetIdView != null) {
                    targetIdView
                } else {
                    searchById(parent)
                }
            }
            else -> {
                null
            }
        }
    }
    private fun setIconEnd() {
        // With no text the end slot is left empty, so the icon disappears. The drawables keep the
        // bounds set in init.
        if (length() == 0) {
            this.setCompoundDrawables(
                mDrawableArray[0],
                mDrawableArray[1],
                null,
                mDrawableArray[3]
            );
        } else {
            this.setCompoundDrawables(
                mDrawableArray[0],
                mDrawableArray[1],
                mDrawableArray[2],
                mDrawableArray[3]
            );
        }

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }



    /**
     * This runs after every edit, including the touch-triggered setText(""), so the icon is
     * already hidden when the callback runs.
     */
    override fun afterTextChanged(s: Editable?) {
        setIconEnd()
        callback?.let { it() }


    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is paired with removal on detach, so the view watches its own text only
        // while attached.
        addTextChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeTextChangedListener(this)
    }



    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val drawable = mDrawableArray[2]
        // With no end icon configured, touches behave as in a plain edit text.
        if (null == drawable) return super.onTouchEvent(event)
        var isInnerWidth = false
        val action = event?.action
        // Only up events are hit-tested. Down, move and cancel go to super unchanged.
        if (action == MotionEvent.ACTION_UP) {
            val x: Int = event!!.x.toInt()
            val y: Int = event.y.toInt()
            deleteRect.setEmpty()
            // The view's own coordinates, to match x and y. The hit zone runs from the right edge,
            // leftward across the total right padding, which holds the icon.
            deleteRect.set(0, 0, width, height)
            val paddingRight = max(totalPaddingRight, totalPaddingEnd)
            // For example, width 300 and right padding 60 give a zone from x 240 to 299 over the
            // full height, since Rect.contains excludes the right edge.
            deleteRect.left = deleteRect.right - paddingRight
            if (deleteRect.contains(x, y)) {
                isInnerWidth = true
                setText("")
            }
        }
        // A hit returns true without calling super, so that up event never reaches the default
        // handling.
        return if (!isInnerWidth) super.onTouchEvent(event) else true;
    }

    fun setOnAfterTextChanged(action : ()->Unit){
        callback = action
    }

    fun setText(mText : String){
        // This String overload forwards to the CharSequence setText.
        super.setText(mText)
    }

    companion object{
        private val TAG: String = EditTextWithDelete::class.java.simpleName
    }
}
