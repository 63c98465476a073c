/*
 * Forwards both constructors to cn.jzvd.JzvdStd and adds nothing; the AttributeSet form lets
 * layouts inflate it.
 */
package com.example.qiwan.video_player.jzvd;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The standard player under this package's name: the served cn.jzvd.JzvdStd with its layout,
 * controls and poster.
 */
public class JzvdStd extends cn.jzvd.JzvdStd {

    public JzvdStd(Context context) {
        super(context);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
