/*
 * Serializable record of one media item, with the picker's checked and disabled flags. equals and
 * hashCode use only the path, so two objects with one path count as the same file in lists and
 * sets. compareTo puts the larger addDate first.
 */
package com.sellalia.shipper.assister.album.bean;

import java.io.Serializable;

/**
 * One image or video of the album. Files are equal when their paths are; they sort newest first.
 */
public class AlbumFile implements Serializable, Comparable<AlbumFile> {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * Meant to hold TYPE_IMAGE or TYPE_VIDEO, but the setter accepts any int.
     */
    private int mediaType;
    private String path;
    private String editorPath;
    private String bucketName;
    private String mimeType;
    /**
     * The only value compareTo looks at.
     */
    private long addDate;
    private float latitude;
    private float longitude;
    private long size;
    private long duration;
    private boolean checked;
    private boolean disable;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getEditorPath() {
        return editorPath;
    }

    public void setEditorPath(String editorPath) {
        this.editorPath = editorPath;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getAddDate() {
        return addDate;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isChecked() {
        return checked;
    }

    /** The same flag as isChecked, for Kotlin's `checked`. */
    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    /** True unless the path is an http(s) address. */
    public boolean isFormLocal() {
        return path == null || !(path.startsWith("http://") || path.startsWith("https://"));
    }

    @Override
    public int compareTo(AlbumFile other) {
        // The arguments are swapped so the larger addDate sorts first: dates 100 and 200 sort as
        // 200, 100. Equal dates compare as 0, whatever the paths.
        return Long.compare(other.addDate, addDate);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlbumFile)) return false;
        // Only the path is compared, so two files with null paths are equal.
        String otherPath = ((AlbumFile) o).path;
        return path == null ? otherPath == null : path.equals(otherPath);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal paths give equal hashes, and a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }
}
