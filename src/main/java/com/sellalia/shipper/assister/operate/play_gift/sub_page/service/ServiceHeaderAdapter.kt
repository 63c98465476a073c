/*
 * Banner library adapter that inflates one image page per ServiceBannerModel. It loads each
 * model's image stretched to fit. Taps go to mItemClick, read at tap time, so it can be assigned
 * after binding.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.netUrl
import com.youth.banner.adapter.BannerAdapter

class ServiceHeaderAdapter(
    data: MutableList<ServiceBannerModel>?, val context: Context
) : BannerAdapter<ServiceBannerModel, ServiceHeaderAdapter.ServiceHeaderViewHolder>(data) {
    var mItemClick: ((ServiceBannerModel?) -> Unit)? = null

    /**
     * Replaces, rather than appends, the current items. A null collection simply clears them.
     */
    fun addAll(collection: Collection<ServiceBannerModel>?) {
        mDatas.clear()
        collection?.let { mDatas.addAll(collection) }
        notifyDataSetChanged()
    }

    private var layoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    class ServiceHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.mImage)
    }


    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ServiceHeaderViewHolder {
        val view = layoutInflater.inflate(R.layout.shipper_main_service_fragment_header_list_item, parent, false)
            ?: View(context)
        // Forces each page to fill the banner in both directions.
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        return ServiceHeaderViewHolder(view)
    }

    override fun onBindView(holder: ServiceHeaderViewHolder?, data: ServiceBannerModel?, position: Int, size: Int) {
        holder?.imageView?.scaleType = ImageView.ScaleType.FIT_XY
        // A null model loads an empty URL.
        holder?.imageView?.netUrl(data?.images ?: "")
        holder?.imageView?.setOnClickListener {
            mItemClick?.invoke(data)
        }
    }

}
