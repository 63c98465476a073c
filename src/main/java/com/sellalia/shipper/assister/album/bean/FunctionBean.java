/*
 * Serializable base for album options: the media type, camera use, how many files may be selected,
 * whether the type switcher is shown, the checked files, and the success and failure callbacks.
 * Subclasses set MediaType in their constructors. This class never assigns it, so it stays null on
 * a plain FunctionBean.
 */
package com.sellalia.shipper.assister.album.bean;

import com.sellalia.shipper.assister.album.interfaces.FailedCallback;
import com.sellalia.shipper.assister.album.interfaces.SuccessCallback;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 基础功能类
 */
public class FunctionBean implements Serializable {
    /**
     * Minimum selectable quantity.
     */
    public static final int MIN_SELECT_COUNT = 1;
    /**
     * MediaType.
     */
    protected String MediaType;
    /**
     * 是否显示类型切换界面，默认显示。
     */
    private boolean mFilterVisibility = true;
    /**
     * Whether the camera is used.
     */
    private boolean useCamera;
    /**
     * Select quantity.
     */
    private int selectCount = MIN_SELECT_COUNT;
    /**
     * Checked list.
     */
    private final Set<AlbumFile> mCheckedFiles = new HashSet<>();
    /**
     * Failed callback.
     */
    private FailedCallback mFailedCallback;
    /**
     * Successed callback.
     */
    private SuccessCallback mSuccessCallback;

    public String getMediaType() {
        return MediaType;
    }

    public boolean isUseCamera() {
        return useCamera;
    }

    public void setUseCamera(boolean useCamera) {
        this.useCamera = useCamera;
    }

    public int getSelectCount() {
        return selectCount;
    }

    /**
     * No range check is made, so zero or a negative count is stored as given, below
     * MIN_SELECT_COUNT.
     */
    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    /**
     * Returns the field itself, not a copy, so callers that add or clear entries change this
     * bean's state. As a HashSet, it keeps one entry per equal AlbumFile.
     */
    public Set<AlbumFile> getCheckedFiles() {
        return mCheckedFiles;
    }

    public FailedCallback getFailedCallback() {
        return mFailedCallback;
    }

    /**
     * Either callback may be left unset, and its getter then returns null.
     */
    public void setFailedCallback(FailedCallback failedCallback) {
        mFailedCallback = failedCallback;
    }

    public SuccessCallback getSuccessCallback() {
        return mSuccessCallback;
    }

    public void setSuccessCallback(SuccessCallback successCallback) {
        mSuccessCallback = successCallback;
    }

    public boolean getFilterVisibility() {
        return mFilterVisibility;
    }

    /**
     * 是否显示 图片、视频类型切换界面。
     *
     * @param filterVisibility show filter.
     */
    public void filterVisibility(boolean filterVisibility) {
        mFilterVisibility = filterVisibility;
    }
}
