package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.view.videoview

import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd

/**
 * Media engine of the chat's video player: the player's MediaPlayer engine, which honours the
 * data source's looping and plays URLs.
 */
class GiftBagJZMediaExo(jzvd: Jzvd) : JZMediaSystem(jzvd)
