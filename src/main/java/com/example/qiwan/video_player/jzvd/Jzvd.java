/*
 * Only forwards both constructors to cn.jzvd.Jzvd, so its subclasses are players with all of the
 * base class's behaviour and static state.
 */
package com.example.qiwan.video_player.jzvd;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The player base under this package's name. The served cn.jzvd.Jzvd does the work; callers reach
 * its static state (CURRENT_JZVD, releaseAllVideos, backPress, setVideoImageDisplayType) through
 * this class.
 */
public abstract class Jzvd extends cn.jzvd.Jzvd {

    public Jzvd(Context context) {
        super(context);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
