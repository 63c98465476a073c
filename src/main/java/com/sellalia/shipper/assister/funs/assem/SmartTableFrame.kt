/*
 * Hosts a SmartTable inflated from a layout, gives it a fixed white-text, gridless style, and
 * keeps the table at least as wide as this view and its container at least as tall as the table.
 * Callers put rows in with upTableData, which runs the optional init hook before setData, or
 * append them with addTableData. The column and size callbacks are held in fields and read only
 * when the table fires them, so their setters work before or after data arrives. A size callback,
 * when set, replaces the default growth behaviour.
 */
package com.sellalia.shipper.assister.funs.assem

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

import com.bin.david.form.core.SmartTable
import com.bin.david.form.data.format.bg.BaseBackgroundFormat
import com.bin.david.form.data.style.FontStyle
import com.bin.david.form.data.style.LineStyle
import com.bin.david.form.data.table.PageTableData
import com.blankj.utilcode.util.SizeUtils
import com.sellalia.shipper.assister.R

class SmartTableFrame<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {
    private val mTable: SmartTable<T>
    private val mTabLay: FrameLayout

    private var mColumnsHandler: SmartTable.ColumnsHandler? = null
    private val mTableLs: MutableList<T> = mutableListOf()
    private var mTableData: PageTableData<T>? = null
    private var mTableInitExtra: ((SmartTable<T>) -> Unit)? = null
    private var mTableSetData: ((SmartTable<T>, List<T>) -> PageTableData<T>)? = null
    private var mViewSizeChange: ((width: Int, height: Int) -> Unit)? = null

    /**
     * The layout must contain views with ids table and mTabLay; both are looked up before
     * initTable, which needs mTable already set.
     */
    init {
        inflate(context, R.layout.shipper_smart_table_frame, this)
        mTable = findViewById(R.id.table)
        mTabLay = findViewById(R.id.mTabLay)
        initTable()
    }

    private fun initTable() {
        // 禁用表格标题
        mTable.config?.setShowTableTitle(false)
        // 禁用横向
        mTable.config?.setShowXSequence(false)
        // 禁用纵向
        mTable.config?.setShowYSequence(false)
        mTable.config?.setColumnTitleVerticalPadding(SizeUtils.dp2px(5f))
        mTable.config?.setColumnTitleHorizontalPadding(SizeUtils.dp2px(5f))
        mTable.config?.setVerticalPadding(SizeUtils.dp2px(5f))
        mTable.config?.setHorizontalPadding(SizeUtils.dp2px(5f))
        mTable.config?.setColumnTitleStyle(
            FontStyle().setTextSize(SizeUtils.sp2px(12f)).setTextColor(Color.WHITE).setIsBold(true)
        )
        mTable.config?.setContentStyle(
            FontStyle().setTextSize(SizeUtils.sp2px(12f)).setTextColor(Color.WHITE)
        )
        // 禁用网格
        mTable.config?.setContentGridStyle(LineStyle(0f, 0))
        mTable.config?.setColumnTitleGridStyle(LineStyle(0f, 0))
        mTable.config?.setColumnTitleBackground(BaseBackgroundFormat(0))

        // Reads mColumnsHandler at call time, so a handler set later still takes effect; with no
        // handler the lambda yields null.
        mTable.setColumnsHandler { column, s ->
            mColumnsHandler?.onIntercept(column, s)
        }
        mTable.setViewSizeChange { w, h ->
            val sizeAction = mViewSizeChange
            if (sizeAction != null) {
                sizeAction(w, h)
            } else {
                // The container only ever grows: layout height 200 px with a reported table height
                // 300 px sets both the container and this view to 300 px plus 10 dp. MATCH_PARENT
                // and WRAP_CONTENT are negative, so they are also replaced by a fixed height on
                // the first report.
                if (mTabLay.layoutParams.height < h) {
                    val minH = h + SizeUtils.dp2px(10f)
                    mTabLay.layoutParams = mTabLay.layoutParams.apply {
                        this.height = minH
                    }
                    this.layoutParams = this.layoutParams.apply {
                        this.height = minH
                    }
                    // Redraws the table so it lays out against the enlarged container.
                    mTable.notifyDataChanged()
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // 获取宽度的尺寸
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // 表格最小宽度不小于控件宽度
        if ((mTable.config?.minTableWidth ?: 0) < widthSize) {
            mTable.config?.setMinTableWidth(widthSize)
            mTable.notifyDataChanged()
        }
    }

    fun setColumnsHandler(columnsHandler: SmartTable.ColumnsHandler?) {
        mColumnsHandler = columnsHandler
    }

    fun setTableInitExtra(extra: ((SmartTable<T>) -> Unit)?) {
        mTableInitExtra = extra
    }

    fun setTableSetData(extra: ((SmartTable<T>, List<T>) -> PageTableData<T>)?) {
        mTableSetData = extra
    }

    fun setViewSizeChange(change: ((width: Int, height: Int) -> Unit)?) {
        mViewSizeChange = change
    }

    /**
     * The init hook runs before every setData, so configuration it applies is in place when the
     * new rows are drawn.
     */
    fun upTableData(mLs: List<T>) {
        mTableInitExtra?.invoke(mTable)
        mTable.setData(mLs)
    }

    fun addTableData(mLs: List<T>, isFoot: Boolean) {
        mTable.addData(mLs, isFoot)
    }
}
