/*
 * A pull-down refresh header that keeps SinaRefreshView's behavior but returns its own layout id
 * and, on construction, replaces the pull, release and refreshing prompts with strings from
 * resources.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.view

import android.content.Context
import android.util.AttributeSet

import com.lcodecore.tkrefreshlayout.header.SinaRefreshView
import com.sellalia.shipper.assister.R

class SevenPlaySinaRefreshView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    SinaRefreshView(context, attrs, defStyle) {

    override fun getLayout(): Int {
        return R.layout.shipper_sina_refresh_view
    }

    init {
        this.pullDownStr = context.getString(R.string.shipper_july_pull_down_str)
        this.releaseRefreshStr = context.getString(R.string.shipper_july_release_refresh_str)
        this.refreshingStr = context.getString(R.string.shipper_july_refreshing_str)
    }

}
