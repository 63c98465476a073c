/*
 * Extends the player's data source with an isLocal flag. cloneMe rebuilds the copy as this
 * subclass so that the flag survives.
 */
package com.example.qiwan.video_player.jzvd;

import java.util.LinkedHashMap;

/**
 * cn.jzvd.JZDataSource with isLocal: whether the url is a file on the device rather than a network
 * address, for the media engine to choose how to open it.
 */
public class JZDataSource extends cn.jzvd.JZDataSource {

    public boolean isLocal;

    public JZDataSource(String url) {
        super(url);
    }

    public JZDataSource(LinkedHashMap urlsMap, String title) {
        super(urlsMap, title);
    }

    /**
     * The player clones its source when it goes full screen; the clone keeps isLocal.
     */
    @Override
    public JZDataSource cloneMe() {
        // The base clone is a plain cn.jzvd.JZDataSource, so its fields are copied into a new
        // instance of this class, which can also carry isLocal.
        cn.jzvd.JZDataSource copy = super.cloneMe();
        JZDataSource source = new JZDataSource(copy.urlsMap, copy.title);
        source.currentUrlIndex = copy.currentUrlIndex;
        source.headerMap = copy.headerMap;
        source.looping = copy.looping;
        source.objects = copy.objects;
        source.isLocal = isLocal;
        return source;
    }
}
