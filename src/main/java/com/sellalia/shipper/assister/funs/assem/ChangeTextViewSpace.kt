/*
 * Horizontal row that lays out a label taken from XML attributes. Text made only of characters
 * from U+4E00 to U+9FA5 is split into one TextView per character, with spacers between them. Any
 * other text becomes a single TextView. The end text is appended to the last character or to the
 * whole text, and every TextView is built from the row's own attrs.
 */
package com.sellalia.shipper.assister.funs.assem

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.sellalia.shipper.assister.R

class ChangeTextViewSpace @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
  private var mTextViewTxt: String = ""
  private var mTextViewEndTxt: String = ""
  private var mMiddleTab: Boolean = false
  private var mSpaceRound: Boolean = false

  init {
    orientation = HORIZONTAL
    val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChangeTextViewSpace)
    mTextViewTxt = typedArray.getString(R.styleable.ChangeTextViewSpace_mTextViewTxt) ?: ""
    mTextViewEndTxt = typedArray.getString(R.styleable.ChangeTextViewSpace_mTextViewEndTxt) ?: ""
    mMiddleTab = typedArray.getBoolean(R.styleable.ChangeTextViewSpace_mTextMiddleTab, false)
    mSpaceRound = typedArray.getBoolean(R.styleable.ChangeTextViewSpace_mTextSpaceRound, false)
    typedArray.recycle()
    applySpacing(context, attrs)
  }

  private fun applySpacing(context: Context, attrs: AttributeSet?) {
    // If mTextViewTxt is empty or missing, the row gets no children.
    if (mTextViewTxt.isEmpty()) {
      return
    }
    if (checkIfChineseOnly(mTextViewTxt)) {
      if (mSpaceRound){
        addView(View(context), LayoutParams(SizeUtils.dp2px(12f), 1))
      }
      for (i in 0 until mTextViewTxt.length) {
        // Passing attrs lets each character's TextView pick up the text styling declared on this
        // row in XML.
        val textView = TextView(context, attrs)
        if (i!=mTextViewTxt.length-1){
          textView.text = mTextViewTxt[i].toString()
        }else{
          val textViewBuilder = StringBuilder(mTextViewTxt[i].toString())
          textViewBuilder.append(mTextViewEndTxt)
          textView.text = textViewBuilder
        }
        val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(textView, layoutParams)
        // With either flag, a fixed 12dp gap follows every character, the last one included.
        // Otherwise weight-1 spacers go only between characters and spread them across the full
        // width, so "姓名" with end text ":" gives [姓][spacer][名:].
        if (mMiddleTab||mSpaceRound){
          addView(View(context), LayoutParams(SizeUtils.dp2px(12f), 1))
        }else{
          if (i!=mTextViewTxt.length-1){
            addView(View(context), LayoutParams(0, 1, 1f))
          }
        }
      }
      // With mSpaceRound the row also gets 12dp at the start and another 12dp at the end, after
      // the last character's own 12dp gap.
      if (mSpaceRound){
        addView(View(context), LayoutParams(SizeUtils.dp2px(12f), 1))
      }
    } else {
      val textView = TextView(context, attrs)
      val textViewBuilder = StringBuilder(mTextViewTxt)
      textViewBuilder.append(mTextViewEndTxt)
      textView.text = textViewBuilder
      val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      addView(textView, layoutParams)
    }
  }

  private fun checkIfChineseOnly(inputStr: String): Boolean{
    // The pattern is anchored to the whole string, so a single space, digit or Latin letter makes
    // the result false.
    val pattern = "^[\\u4e00-\\u9fa5]+$"
    val regex = Regex(pattern)
    return regex.matches(inputStr)
  }

  private fun isEnglish(charaString: String): Boolean {
    var count = 0
    for (item in charaString.toCharArray()) {
      if (item.isLetter()){
        count++
      }
    }
    // The halving uses integer division: for "ab1" the limit is 3 / 2 = 1 and two letters give
    // true. Char.isLetter also counts Chinese characters as letters.
    return count > charaString.toCharArray().size / 2
  }
}
