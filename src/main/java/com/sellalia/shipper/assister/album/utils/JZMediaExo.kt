package com.sellalia.shipper.assister.album.utils

import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd

/**
 * Media engine of the album's video player: the player's MediaPlayer engine, which honours the
 * data source's looping and plays local paths and URLs alike.
 */
class JZMediaExo(jzvd: Jzvd) : JZMediaSystem(jzvd)
