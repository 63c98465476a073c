/*
 * Video album source whose chainable filter setters store size, MIME type, duration and visibility
 * rules in a FunctionVideoBean. It can open the inherited album panel, or a simple preview
 * fragment through toVideoWithView. The list constructor seeds the bean with existing videos and
 * turns the camera off.
 */
package com.sellalia.shipper.assister.album.impl;

import androidx.fragment.app.FragmentManager;

import com.sellalia.shipper.assister.album.bean.AlbumFile;
import com.sellalia.shipper.assister.album.bean.Filter;
import com.sellalia.shipper.assister.album.bean.FunctionVideoBean;
import com.sellalia.shipper.assister.album.ui.AlbumSimpleVideoPreviewFragment;
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment;

import java.util.List;

public class VideoAlbum extends AnAlbumSource<FunctionVideoBean> {

    /**
     * The preview started by the last toVideoWithView call; it is popped before a replacement is
     * started.
     */
    private AlbumSimpleVideoPreviewFragment mPreviewFragment;

    public VideoAlbum(boolean useCamera) {
        functionBean = new FunctionVideoBean();
        functionBean.setUseCamera(useCamera);
    }

    public VideoAlbum(List<AlbumFile> videos) {
        functionBean = new FunctionVideoBean();
        functionBean.setUseCamera(false);
        functionBean.withVideoList(videos);
    }

    public VideoAlbum filterVisibility(boolean visibility) {
        functionBean.filterVisibility(visibility);
        return this;
    }

    public VideoAlbum videoTypeFilter(Filter<String> filter) {
        functionBean.videoTypeFilter(filter);
        return this;
    }

    public VideoAlbum videoMaxSizeFilter(Filter<Long> filter) {
        functionBean.videoMaxSizeFilter(filter);
        return this;
    }

    public VideoAlbum videoDurationFilter(Filter<Long> filter) {
        functionBean.videoDurationFilter(filter);
        return this;
    }

    @Override
    public void execute(FragmentManager fragmentManager) {

    }

    /**
     * Closes any open album panel and any earlier preview, then starts a new preview fragment that
     * shares this source's bean. Filters and callbacks set before this call therefore reach the
     * preview.
     */
    public void toVideoWithView(ShipperFragment shipperFragment) {
        if (albumUIPresent != null) {
            albumUIPresent.finish();
        }
        if (mPreviewFragment != null) {
            mPreviewFragment.pop();
        }
        mPreviewFragment = new AlbumSimpleVideoPreviewFragment();
        mPreviewFragment.setFunctionBean(functionBean);
        shipperFragment.start(mPreviewFragment);
    }
}
