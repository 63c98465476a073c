/*
 * A named, checkable list of album files. addAlbumFile appends in call order and keeps duplicates.
 */
package com.sellalia.shipper.assister.album.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named group of album files; the reader's first folder holds all of them.
 */
public class AlbumFolder implements Serializable {
    private String name;
    private boolean checked;
    /**
     * Final and created with the folder, so getAlbumFiles never returns null.
     */
    private final ArrayList<AlbumFile> albumFiles = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers show up in the folder.
     */
    public ArrayList<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }

    public void addAlbumFile(AlbumFile albumFile) {
        albumFiles.add(albumFile);
    }
}
