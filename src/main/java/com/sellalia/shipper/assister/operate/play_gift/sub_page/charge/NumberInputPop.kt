/*
 * A bottom popup for typing either a custom money amount or a goods count, chosen by mType and
 * prefilled from mSelectedItem. Callers set mType and mSelectedItem before the popup is created,
 * because onCreate reads them once to choose the input filter and the starting text. Tapping
 * mSureTv copies the field into text and dismisses the popup. Any other way of closing leaves text
 * unchanged.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.EditText

import com.lxj.xpopup.core.BottomPopupView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean.ChargeItem

import kotlin.math.pow

class NumberInputPop(context: Context) : BottomPopupView(context) {
    companion object {
        const val CusMoney = "CusMoney"
        const val GoodsNum = "GoodsNum"
    }

    private var mInput: EditText? = null
    private var mSureTv: View? = null
    private fun textValue() = mInput?.text?.toString() ?: ""
    var text = ""
    var mType: String = CusMoney
    var mSelectedItem: ChargeItem? = null
    override fun getImplLayoutId(): Int {
        return R.layout.shipper_main_cus_money_input_pop
    }

    override fun onCreate() {
        super.onCreate()
        mInput = findViewById(R.id.mInput)
        mSureTv = findViewById(R.id.mSureTv)
        if (mType == CusMoney) {
            // Amounts are capped at 10^10 and use the filter's default of two decimal places.
            mInput?.filters = arrayOf<InputFilter>(MoneyInputFilter(maxInput = 10.0.pow(10)))
            mInput?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            val cusMoney: String =
                if (mSelectedItem?.isCusMoneyZero() == true) "" else mSelectedItem?.mCusMoney ?: ""
            mInput?.setText(cusMoney)
            mInput?.setSelection(cusMoney.length)
        } else if (mType == GoodsNum) {
            mInput?.filters = arrayOf<InputFilter>(MaxValueInputFilter(10.0.pow(6).toInt()))
            mInput?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            val goodsNum: String = mSelectedItem?.goodsNumText() ?: ""
            mInput?.setText(goodsNum)
            mInput?.setSelection(goodsNum.length)
        }
        mSureTv?.setOnClickListener {
            text = textValue()
            dismiss()
        }
    }

    /**
     * A lastHeight above 1 means the keyboard has appeared at least once. After that, a height of
     * zero or less means the keyboard was closed, and the popup dismisses itself.
     */
    private var lastHeight = 1
    override fun onKeyboardHeightChange(mHeight: Int) {
        super.onKeyboardHeightChange(mHeight)
        Log.d("HeightChange", "onKeyboardHeightChange: $mHeight")
        if (lastHeight > 1 && mHeight <= 0) {
            dismiss()
        }
        if (mHeight > 0) {
            lastHeight = mHeight
        }
    }
}
