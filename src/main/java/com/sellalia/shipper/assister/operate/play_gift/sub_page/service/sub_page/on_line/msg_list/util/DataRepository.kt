/*
 * Keeps the chat message list of one service work order in step with the server and a local cache.
 * A host fragment comes in through withFragment and a DataRepositoryCallback through
 * setRepositoryCallback. getCacheFromLocal marks cached chat ids as seen. getHistoryFromService
 * loads older messages and then starts chatLsLooperFromService, which polls for newer ones on the
 * fragment's lifecycle scope. Server batches pass through addChatLs, which uses msgSet to drop ids
 * already seen. onDestroy clears all references and saves the given messages under a key built
 * from the user id and workId.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.util

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.forRequest
import com.sellalia.shipper.assister.operate.data_base.LitePalHelper
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean.ChatListBeanLs
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean.OnLineBeanInfo
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper
import ikidou.reflect.TypeBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DataRepository {

    companion object {
        private const val TAG = "OnLineMsgListFragment"
    }


    private var mFragment: ShipperFragment? = null

    private var mRepositoryCallback: DataRepositoryCallback? = null

    var info: OnLineBean? = null

    var workId: String = ""

    var mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo? = null

    var mUnfilledHeight: UnfilledHeight? = null

    private var job: Job? = null

    /**
     * Chat ids already handed out or loaded from the cache. HashSet.add returning false is what
     * filters duplicates in addChatLs.
     */
    private val msgSet = HashSet<String>()

    /**
     * Stays true until the first poll result is applied. After that, each result waits dataTime
     * seconds before its new messages are delivered.
     */
    internal var isFirstReadStatusLoader = true

    /**
     * One poll sends the last shown chat id and the unread ids. On success it converts readList to
     * a string map and then, on the main thread, refreshes read states, may wait, delivers new
     * messages and updates info.
     */
    private fun onChatLsFromService() {
        val lastChat = mRepositoryCallback?.getLastChat()
        val lastChatId = lastChat?.chatId ?: ""
        val chatListUnRead = mRepositoryCallback?.getChatListUnRead()

        // With no callback or no unread chats this list is empty.
        val unreadIds = mutableListOf<String>().run {
            chatListUnRead?.map { bean ->
                add(bean.chatId)
            }
            this
        }

        forRequest(
            doPost(
                "/kkservingWoOrChListNext",
                mutableListOf<Pair<String, String>>().run {
                    add("work_id" to workId)
                    add("chat_id" to lastChatId)
                    // joinToString uses its default separator, so ids "5" and "7" are sent as "5,
                    // 7".
                    add("noreadList" to unreadIds.joinToString())
                    this
                }
            ),
            model = ModelParse(ChatListBeanLs::class.java),
        )
        {
            if (it.isSuccess) {

                val readList = it.model?.readList

                // readList is serialized and parsed back as Map<String, String>, whatever shape
                // the model holds. A null readList leaves the map empty.
                val readMap = LinkedHashMap<String, String>().apply {
                    readList?.let { r ->
                        putAll(
                            GsonUtils.fromJson(
                                GsonUtils.toJson(r),
                                TypeBuilder.newInstance(Map::class.java)
                                    .addTypeParam(String::class.java)
                                    .addTypeParam(String::class.java)
                                    .build()
                            )
                        )
                    }
                }


                mFragment?.lifecycleScope?.launch(Dispatchers.Main) {

                    mRepositoryCallback?.refreshReadList(readMap)

                    // The first read-status load is applied without waiting
                    when {
                        !isFirstReadStatusLoader -> {
                            // For example, dataTime 3 waits 3000 ms, and a null dataTime means no
                            // wait.
                            delay((it.model?.dataTime ?: 0) * 1000L)
                        }
                        else -> {
                            isFirstReadStatusLoader = false
                        }
                    }


                    it.model?.list?.let { newChats ->
                        if (newChats.isNotEmpty()) {
                            mRepositoryCallback?.chatListLooper(addChatLs(newChats))
                        }
                    }
                    info = it.model?.info
                    // info is replaced on every successful poll. The loop interval is only re-read
                    // when chatLsLooperFromService runs again.
                    mServiceWorkOrderChatInfo?.onSuccess()
                }

            }
        }
    }


    /**
     * For user "42" and workId "9" this gives "OnLineMsgListFragment-42-9", so the cache is kept
     * per user and per work order.
     */
    private fun onKeyTag(): String = "$TAG-${ShipperSp.getUserid()}-${workId}"

    private fun onSave(ls: Collection<OnLineMsgBean>) {
        LitePalHelper.withLitePalHelper().saveOnLineMsg(onKeyTag(), ls)
    }

    fun addChatLs(list: List<ChatListBean>?): List<OnLineMsgBean> =
        mutableListOf<OnLineMsgBean>().apply {
            list?.forEach { bean ->
                Log.d(TAG, "addChatLs: ${GsonUtils.toJson(bean)}")
                // Only the first bean with a given chatId is converted. If onCreate returns null
                // nothing is added, but the id stays marked as seen.
                if (msgSet.add(bean.chatId)) {
                    OnLineMsgBean.onCreate(bean)?.let(::add)
                }
            }
        }

    fun chatLsLooperFromService() {
        // Cancels the previous loop so that a restart does not leave two pollers running.
        job?.cancel()
        val loopTime =
            ((info?.onLoopTime()) ?: 2L) * 1000L
        job = mFragment?.lifecycleScope?.launch(Dispatchers.IO)
        {
            // Runs until the job is cancelled or the fragment's lifecycle scope ends.
            repeat(Int.MAX_VALUE) {
                Log.d(TAG, "getChatLsFormService: 111")
                onChatLsFromService()
                delay(loopTime)
            }
        }
    }

    fun getCacheFromLocal(res: (List<OnLineMsgBean>) -> Unit) {
        val list = mutableListOf<OnLineMsgBean>()
        LitePalHelper.withLitePalHelper()
            .findOnLineMsg(onKeyTag()) { ls ->
                ls.forEach { bean ->
                    msgSet.add(bean.mChatModel?.chatId ?: "")
                    list.add(bean)
                }
                Log.d(TAG, "getCacheFromLocal: $list")
                res.invoke(list)
            }

    }

    fun getHistoryFromService(showToast: Boolean) {

        // The oldest shown chat is the anchor, and the server returns the page before it.
        val firstChat = mRepositoryCallback?.getFirstChat()
        val chatId = firstChat?.chatId ?: ""

        forRequest(
            doPost(
                "/kkservingWoOrChListPre",
                mutableListOf<Pair<String, String>>().run {
                    add("work_id" to workId)
                    add("chat_id" to chatId)
                    this
                }
            ),
            model = ModelParse(ChatListBeanLs::class.java)
        )
        {
            if (it.isSuccess) {
                mRepositoryCallback?.chatFormer(
                    addChatLs(
                        it.model?.list?.sortedBy { bean ->
                            bean.chatIdNum()
                        }
                    )
                )
                // Polling for new messages starts only after the history request finishes, whether
                // it succeeds or fails.
                chatLsLooperFromService()
            } else {
                if (showToast) {
                    ToastView.toastInfo(
                        Shipper.getContext(),
                        it.e?.message ?: ""
                    )
                }

                // A failed load still delivers an empty list, so the callback always receives a
                // result.
                mRepositoryCallback?.chatFormer(listOf())
                chatLsLooperFromService()
            }
        }

    }

    fun getServiceWorkOrderChatInfo() {
        forRequest(doPost(
            "/kkservingWoOrChInfo",
            mutableListOf<Pair<String, String>>().run {
                add("work_id" to workId)
                this
            }
        ), model = ModelParse(OnLineBeanInfo::class.java)) {
            if (it.isSuccess) {
                // Sets the repository's info from inside the response lambda. The poll loop reads
                // it the next time it starts.
                this@DataRepository.info = it.model?.info
                mServiceWorkOrderChatInfo?.onSuccess()
            } else {
                mServiceWorkOrderChatInfo?.onError(
                    it.e?.message ?: Shipper.getContext()
                        .getString(R.string.shipper_str_not_network)
                )
            }
        }
    }

    /**
     * Drops the fragment and all callbacks so later responses reach no listener. An empty list
     * skips saving.
     */
    fun onDestroy(ls: Collection<OnLineMsgBean>) {
        mFragment = null
        mUnfilledHeight = null
        mRepositoryCallback = null
        mServiceWorkOrderChatInfo = null
        if (ls.isNotEmpty())
            onSave(ls)
    }

    fun setRepositoryCallback(callback: DataRepositoryCallback?) {
        mRepositoryCallback = callback
    }

    fun withFragment(fragment: ShipperFragment) {
        mFragment = fragment
    }
}
