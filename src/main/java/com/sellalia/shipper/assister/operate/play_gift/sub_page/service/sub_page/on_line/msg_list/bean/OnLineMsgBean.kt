/*
 * Turns a chat entry into an item for a list with several item types. onCreate picks a type from
 * the entry's sender and content kind, takes a new bean of that type from modelList and attaches
 * the entry to it.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean

import com.sellalia.shipper.assister.funs.shipper.multielement.adapter.MultiElementItemEntity
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean.ChatListBean

interface OnLineMsgBean : MultiElementItemEntity {

    companion object {
        /**
         * Builds new beans with no chat on every call, so each onCreate result is its own
         * instance; a new bean type is only reachable if listed here.
         */
        fun modelList(): List<OnLineMsgBean> = listOf(
            UserMsgBean(null),
            UserMsgImgBean(null),
            UserVideoBean(null),
            ServiceMsgBean(null),
            ServiceMsgImgBean(null),
            ServiceMoreMsgBean(null),
            ServiceMsgVideoBean(null),
            ServiceMsgEmjBean(null)
        )

        /**
         * User types start at 1000, service types at 2000 and question items at 3000; values must
         * stay distinct and non-zero, since 0 means no match.
         */
        const val UserMsg = 1000
        const val UserMsgImg = 1010
        const val UserVideo = 1020
        const val ServiceMsg = 2000
        const val ServiceMsgImg = 2010
        const val ServiceMsgVideo = 2020
        const val ServiceMsgEmj = 2030
        const val ServiceMoreMsg = 3000

        // Maps a chat entry to the item type of the bean that shows it; 0 if none fits
        private fun onCreateIndex(chat: ChatListBean): Int {
            // The user side has no emoji check, so a user entry that is not image, text or video
            // falls through to 0.
            if (chat.isOnUserId()) {
                if (chat.isImg()) return UserMsgImg
                if (chat.isTxt()) return UserMsg
                if (chat.isVideo()) return UserVideo
            } else {
                // Questions win over content checks: a service entry that is both a normal
                // question and text gives ServiceMoreMsg (3000), not ServiceMsg (2000).
                if (chat.isMoreQuest() || chat.isNorQuestion()) {
                    return ServiceMoreMsg
                }
                if (chat.isImg()) {
                    return ServiceMsgImg
                }
                if (chat.isTxt()) {
                    return ServiceMsg
                }
                if (chat.isEmj()) return ServiceMsgEmj
                if (chat.isVideo()) {
                    return ServiceMsgVideo
                }
            }
            return 0
        }

        fun onCreate(chat: ChatListBean): OnLineMsgBean? {
            val onCreateIndex = onCreateIndex(chat)
            // No bean has itemType 0, so an unmatched entry yields null; if two beans shared a
            // type, the later one in modelList would win.
            return modelList().lastOrNull { bean -> onCreateIndex == bean.itemType }?.also { bean ->
                bean.mChatModel = chat
            }
        }
    }

    /**
     * Null in the beans from modelList until onCreate sets it.
     */
    var mChatModel: ChatListBean?

}
