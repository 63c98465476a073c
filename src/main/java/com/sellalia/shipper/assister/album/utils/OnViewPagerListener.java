package com.sellalia.shipper.assister.album.utils;

public interface OnViewPagerListener {
    /**
     * 初始化完成
     */
    void onInitComplete();

    /**
     * 释放view
     * @param isNext
     * @param position
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * 选中view
     * @param position
     * @param isBottom
     */
    void onPageSelected(int position,boolean isBottom);
}
