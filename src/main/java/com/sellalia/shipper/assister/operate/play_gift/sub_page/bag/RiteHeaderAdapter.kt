/*
 * A banner adapter that turns each RiteBannerBean into one full-size page showing the image loaded
 * from its images URL. Taps on a page go to an ItemClick listener registered through setItemClick.
 * addAll replaces the whole data set and refreshes every page.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.bag

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.netUrl
import com.sellalia.shipper.assister.operate.play_gift.sub_page.bag.bean.RiteBannerBean
import com.youth.banner.adapter.BannerAdapter

class RiteHeaderAdapter(
  data: MutableList<RiteBannerBean>,
  val context: Context
) : BannerAdapter<RiteBannerBean, RiteHeaderAdapter.GiftBagHeaderViewHolder>(data) {

  private var layoutInflater: LayoutInflater? = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
  private var mItemClick: ItemClick? = null

  override fun onCreateHolder(parent: ViewGroup?, viewType: Int): GiftBagHeaderViewHolder {
    // If the system inflater is null, a blank View is used in place of the inflated item layout.
    val view = layoutInflater?.inflate(R.layout.shipper_main_gift_bag_fragment_header_list_item, parent, false) ?: View(context)
    // Every page is forced to fill its parent, overriding whatever size the item layout declares.
    view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    return GiftBagHeaderViewHolder(view)
  }

  override fun onBindView(
    holder: GiftBagHeaderViewHolder?,
    data: RiteBannerBean?,
    position: Int,
    size: Int
  ) {
    // A null bean or a null images value passes an empty string to netUrl.
    holder?.imageView?.netUrl(data?.images ?: "")
    // mItemClick is read at click time, not bind time. A listener set after binding still receives
    // clicks, and with no listener a tap does nothing.
    holder?.imageView?.setOnClickListener {
      mItemClick?.onItemClick(data)
    }
  }

  /**
   * The existing items are cleared first. A null collection therefore leaves the banner empty
   * rather than unchanged.
   */
  fun addAll(collection: Collection<RiteBannerBean>?) {
    mDatas.clear()
    collection?.let { mDatas.addAll(it) }
    notifyDataSetChanged()
  }

  class GiftBagHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imageView: ImageView = view.findViewById(R.id.mImage)
  }

  fun setItemClick(mItemClick: ItemClick?) {
    this.mItemClick = mItemClick
  }

  interface ItemClick {
    fun onItemClick(data: RiteBannerBean?)
  }
}
