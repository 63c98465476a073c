/*
 * Draws and measures table cells holding an exchange order status, built on the table library's
 * TextDrawFormat. draw prepares the shared table paint, recolors it with the row's own status
 * color and the column's alignment, then draws the status text. measureWidth sizes the column from
 * the same status text, measured with the content style.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.view

import android.graphics.Canvas
import android.graphics.Rect

import com.bin.david.form.core.TableConfig
import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.draw.TextDrawFormat
import com.bin.david.form.utils.DrawUtils
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean.StoreExChangeOrderStatus

class OrderStatusDrawFormat : TextDrawFormat<StoreExChangeOrderStatus>() {

    override fun draw(
        c: Canvas?,
        rect: Rect?,
        cellInfo: CellInfo<StoreExChangeOrderStatus>?,
        config: TableConfig?
    ) {
        var paint = config?.paint
        setTextPaint(config, cellInfo, paint)
        // Color comes from the row data; a missing cell or color falls back to 0, which as an ARGB
        // int is transparent black.
        paint?.color = cellInfo?.data?.orderStatusTextColor ?: 0

        // Alignment is only overridden when the column defines one; otherwise the paint keeps what
        // setTextPaint left on it.
        if (cellInfo?.column?.textAlign != null && paint != null) {
            paint.textAlign = cellInfo.column.textAlign
        }

        drawText(c, cellInfo?.data?.orderStatus, rect, paint)
    }

    override fun measureWidth(
        column: Column<StoreExChangeOrderStatus>?,
        position: Int,
        config: TableConfig?
    ): Int {
        var paint = config?.paint
        // The shared paint is filled with the content style first, so widths are measured with the
        // same text settings used for drawing.
        config?.contentStyle?.fillPaint(paint)
        return DrawUtils.getMultiTextWidth(
            paint,
            getSplitString(column?.formatData(position)?.orderStatus)
        )
    }
}
