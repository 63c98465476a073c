package com.sellalia.shipper.assister.album.bean;

import com.sellalia.shipper.assister.album.constant.AlbumMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频加载类
 */
public class FunctionVideoBean extends FunctionBean {

    /**
     * 过滤时间
     */
    private Filter<Long> mVideoDurationFilter;
    /**
     * 过滤大小
     */
    private Filter<Long> mVideoMaxSizeFilter;
    /**
     * 过滤类型
     * MimeType.
     */
    private Filter<String> mVideoTypeFilter;
    /**
     * video list.
     */
    private final List<AlbumFile> mVideoList = new ArrayList<>();

    /**
     * Fixes the media type to "video". All three filters stay null until their setters are called.
     */
    public FunctionVideoBean() {
        this.MediaType= AlbumMedia.MEDIA_FOR_VIDEO;
    }

    /**
     * 根据最大大小过滤
     *
     * @param size filter size.
     */
    public void videoMaxSizeFilter(Filter<Long> size) {
        this.mVideoMaxSizeFilter = size;
    }

    /**
     * 根据时长过滤
     *
     * @param filter filter.
     */
    public void videoDurationFilter(Filter<Long> filter) {
        mVideoDurationFilter = filter;
    }

    /**
     * 过滤类型
     *
     * @param type 文件类型
     */
    public void videoTypeFilter(Filter<String> type) {
        mVideoTypeFilter = type;
    }

    /**
     * Set preview data.
     *
     * @param mediaList media list.  视频数据列表
     */
    public void withVideoList(List<AlbumFile> mediaList) {
        // Replaces any earlier list. An empty list leaves the preview empty, and a null list
        // throws NullPointerException in the loop. The caller's AlbumFile objects are changed in
        // place to type 2.
        mVideoList.clear();
        for (AlbumFile mediaFile : mediaList) {
            // 2 marks the file as a video
            mediaFile.setMediaType(AlbumFile.TYPE_VIDEO);
            mVideoList.add(mediaFile);
        }
    }

    /**
     * get Video for preview.视频数据列表
     *
     * @return 数据列表
     */
    public List<AlbumFile> getVideoList() {
        // Returns the live list, so changes made by callers show up here.
        return mVideoList;
    }

    /**
     * get Video Size Filter.视频过滤类
     *
     * @return 大小过滤
     */
    public Filter<Long> getVideoSizeFilter() {
        // Returns null if videoMaxSizeFilter was never called.
        return mVideoMaxSizeFilter;
    }

    /**
     * get Video Duration Filter.视频过滤类型
     *
     * @return 时长过滤
     */
    public Filter<Long> getVideoDurationFilter() {
        return mVideoDurationFilter;
    }

    /**
     * get VideoType Filter.视频过滤
     *
     * @return 类型过滤
     */
    public Filter<String> getVideoTypeFilter() {
        return mVideoTypeFilter;
    }
}
