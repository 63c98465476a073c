/*
 * Fragment state adapter that serves a replaceable list of ready-made fragment instances to a
 * ViewPager2. addAll first removes the old fragments from the host's child fragment manager, then
 * swaps the list and notifies the pager.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter(private val fm: Fragment) : FragmentStateAdapter(fm) {

    private val mLs = mutableListOf<Fragment>()

    private fun removeAllFragments() {
        if (mLs.isEmpty()) return
        // iterate over a copy, the list is modified inside the loop
        mLs.toList().forEach { subFmb ->
            mLs.remove(subFmb)
            removeFragmentInternal(subFmb)
        }
        mLs.clear()
    }

    private fun removeFragmentInternal(subFmb: Fragment) {
        // commitNow removes each fragment at once, before the new list is installed.
        fm.childFragmentManager.beginTransaction().remove(subFmb).commitNow()
    }

    fun addAll(ls: Collection<Fragment>) {
        removeAllFragments()
        mLs.addAll(ls)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mLs.size

    override fun createFragment(position: Int): Fragment = mLs[position]

}
