/*
 * Shows a chat conversation as a multi-type list, where each message row is drawn by one of eight
 * item providers. In onInitView the fragment binds a DataRepository to itself and registers as its
 * callback; the callback methods chatList, chatFormer, chatListLooper and refreshReadList load,
 * prepend, append or update rows, while getFirstChat, getLastChat and getChatListUnRead answer
 * from the current data. The same header view exists twice, once as an adapter header that scrolls
 * with the list and once pinned in the content container, and each scroll decides which copy takes
 * state from the other. Each scroll also reports the empty space below the last visible row to the
 * repository's UnfilledHeight listener.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.effective.android.panel.PanelSwitchHelper
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.multielement.MultiElementListFragment
import com.sellalia.shipper.assister.funs.shipper.multielement.theory.BaseItemProvider
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean.ChatAddBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMoreMsgProvider
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgEmjProvider
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgImgProvider
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgProvider
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgVideoProvider
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgImgProvider
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgProvider
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgVideoProvider
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.util.DataRepository
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.util.DataRepositoryCallback
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.util.OnLineMsgListTouchListener
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.view.OnLineMsgListHeaderTwo

/**
 * 在线消息
 */
class OnLineMsgListFragment :
    MultiElementListFragment<OnLineMsgBean, BaseItemProvider<OnLineMsgBean, RecyclerViewHolder>>(),
    DataRepositoryCallback {

    /**
     * Passed to the touch listener when onInitView runs, so it must be set before then; assigning
     * it later does not reach that listener. Cleared in onDestroy.
     */
    var mHelper: PanelSwitchHelper? = null
    private val mRepository = DataRepository()
    /**
     * Created in addHeaderAndFooterInList and added to the adapter, so message rows sit after the
     * adapter's header count.
     */
    private var mHeaderScrollTwo: OnLineMsgListHeaderTwo? = null
    /**
     * Created in onInitView and added to mContent outside the list, so it stays in place while the
     * list scrolls.
     */
    private var mHeaderFixTwo: OnLineMsgListHeaderTwo? = null

    companion object {
        private const val TAG = "OnLineMsgListFragment"

        fun newInstance(): OnLineMsgListFragment {
            return OnLineMsgListFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Load-more is off because older history comes from pull-to-refresh through onRefresh, not
        // from paging at the end.
        mSuperBackPressedSupport = false
        addDividerItemDecoration = false
        enableLoadMore = false
        alwaysRefresh = true
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(R.color.shipper_cs_line_third)
        mSwipeRefreshLayout?.setColorSchemeResources(
            R.color.shipper_cs_line,
            R.color.shipper_cs_line,
            R.color.shipper_cs_line
        )
        mSwipeRefreshLayout?.apply { elevation = 0f }
        Log.d(TAG, "onInitView: ")
        // onFixed marks this copy as the pinned variant, and the container is made visible so the
        // header shows.
        mHeaderFixTwo =
            OnLineMsgListHeaderTwo(_mActivity).apply { onFixed() }.also {
                mContent?.addView(it)
                mContent?.visibility = View.VISIBLE
            }
        // Padding is 16dp on three sides and zero at the bottom; clipToPadding false lets rows
        // scroll through the padded area instead of being cut at it.
        mRecyclerView?.setPadding(
            SizeUtils.dp2px(16f),
            SizeUtils.dp2px(16f),
            SizeUtils.dp2px(16f),
            0
        )
        mRecyclerView?.clipToPadding = false
        mRecyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
        // Receives whatever mHelper holds at this moment, which may be null.
        mRecyclerView?.addOnItemTouchListener(OnLineMsgListTouchListener(mHelper))
        mAdapter?.setOnItemChildClickListener(null)
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Runs on every scroll event, so the header switch follows the list position
                // continuously.
                exChanged()

                if (recyclerView.layoutManager is LinearLayoutManager) {
                    val visibleItemCount = recyclerView.childCount
                    if (visibleItemCount > 0) {
                        // Worked case: list height 1000, bottom padding 0, last attached child
                        // bottom 700 reports 300; a last row ending at 1100 reports -100.
                        val lastChild = recyclerView.getChildAt(visibleItemCount - 1)
                        val lastChildBottom = lastChild.bottom
                        val recyclerBottom =
                            recyclerView.height - recyclerView.paddingBottom

                        mRepository.mUnfilledHeight?.setUnfilledHeight(
                            recyclerBottom - lastChildBottom)

                    }
                }
            }
        })
        // The repository is bound and the callback registered before onUpData reads
        // mRepository.info.
        mRepository.withFragment(this)
        mRepository.setRepositoryCallback(this)
        onUpData()
    }

    /**
     * 根据滑动距离切换固定头部和滚动头部的状态
     */
    private fun exChanged() {
        val findFirstVisibleItemPosition =
            ((mRecyclerView?.layoutManager) as LinearLayoutManager).findFirstVisibleItemPosition()
        val findViewByPosition =
            ((mRecyclerView?.layoutManager) as LinearLayoutManager).findViewByPosition(
                findFirstVisibleItemPosition
            )
        val heightView = findViewByPosition?.height ?: 0

        // Estimates scrolled distance by assuming the rows above are as tall as the first visible
        // one. Example: position 0 with height 300 and top -200 gives 200.
        val totalHeight =
            findFirstVisibleItemPosition * heightView - (findViewByPosition?.top ?: 0)

        // Continuing the example, contentFraHeight 120 sets the threshold at 180, so 200 picks the
        // fixed header; a top of -100 gives 100, and the scrolling header takes state instead.
        val useFixedHeader = totalHeight >= heightView - (mHeaderScrollTwo?.contentFraHeight() ?: 0)
        if (useFixedHeader) {
            mHeaderFixTwo?.upDataState(mHeaderScrollTwo)
        } else {
            mHeaderScrollTwo?.upDataState(mHeaderFixTwo)
        }
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // Added as an adapter header, which is why scroll targets below add headerLayoutCount.
        mHeaderScrollTwo =
            OnLineMsgListHeaderTwo(_mActivity).also {
                mAdapter?.addHeaderView(it)
            }
    }

    /**
     * 当前网络请求在获取缓存之后才会进行    重点在这里
     */
    override fun onNetRequest() {
        Log.d(TAG, "onNetRequest: ")
        try {
            // Cached messages are shown first and only then is polling started; with no cache, the
            // full history is fetched with false. An exception thrown here falls back to that same
            // history fetch.
            mRepository.getCacheFromLocal {
                if (it.isNotEmpty()) {
                    chatList(it)
                    mRepository.chatLsLooperFromService()
                } else {
                    mRepository.getHistoryFromService(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mRepository.getHistoryFromService(false)
        }
    }

    /**
     * 下拉刷新时从服务端获取历史消息
     */
    private fun onRefreshNetRequest() {
        // Passes true, the pull-to-refresh path, where onNetRequest passes false.
        mRepository.getHistoryFromService(true)
    }

    override fun listItemProviderList() = listOf(
        UserMsgProvider(),
        UserMsgImgProvider(),
        ServiceMsgProvider(),
        ServiceMoreMsgProvider(),
        ServiceMsgImgProvider(),
        UserMsgVideoProvider(),
        ServiceMsgVideoProvider(),
        ServiceMsgEmjProvider()
    )

    /**
     * 获取 最新 的
     */
    override fun chatList(ls: List<OnLineMsgBean>) {
        Log.d(TAG, "chatList: $ls")
        // An empty list loads nothing and only calls onEndUp; either way the view then jumps to
        // the newest row.
        if (ls.isNullOrEmpty()) {
            onEndUp()
        } else {
            loadListData(ls)
        }
        scrollToBottom()
    }

    /**
     * 获取 之前 的
     */
    override fun chatFormer(ls: List<OnLineMsgBean>) {
        if (mData.isNullOrEmpty()) {
            chatList(ls)
        } else {
            // Older messages go in at the front, then the list jumps to the row that was first
            // before the insert so the reader keeps their place. Example: 10 new rows plus 1
            // header target position 11.
            mAdapter?.addData(0, ls)
            val itemTotal = ls.size
            mRecyclerView?.scrollToPosition(itemTotal + (mAdapter?.headerLayoutCount ?: 0))

            // 向上移动 32
            mRecyclerView?.smoothScrollBy(0, -SizeUtils.dp2px(32f))
        }
        // Runs in both branches, including when the list was empty and chatList handled it.
        onEndUp()
    }

    /**
     * 新来消息
     * 滑动之后拼接得话需要判断是否滑到底部
     */
    override fun chatListLooper(ls: List<OnLineMsgBean>) {
        if (mData.isNullOrEmpty()) {
            chatList(ls)
        } else {
            // 是否已经在底部
            val atBottom = mRecyclerView?.canScrollVertically(1) == false
            mAdapter?.addData(ls)
            if (atBottom) {
                scrollToBottom()
            }
        }
    }

    /**
     * 刷新  已读信息
     */
    override fun refreshReadList(map: Map<String, String>) {
        // Keys are matched against chatId and values become isReadContent. Each entry scans all
        // rows, and the row to redraw comes from the model's stored uiPos, falling back to 0.
        map.forEach { entry ->
            mData.forEach { msg ->
                if (msg.mChatModel?.chatId ?: "" == entry.key) {
                    msg.mChatModel?.isRead = "1"
                    msg.mChatModel?.isReadContent = entry.value
                    mAdapter?.notifyItemChanged(msg.mChatModel?.uiPos ?: 0)
                }
            }
        }
    }

    /**
     * 滑动到底部
     */
    fun scrollToBottom() {
        if (mRecyclerView?.layoutManager is LinearLayoutManager) {
            // Last adapter position counts the headers: 5 messages plus 1 header scrolls to
            // position 5.
            val totalSize = mData.size + (mAdapter?.headerLayoutCount ?: 0)
            if (totalSize > 0) {
                (mRecyclerView?.layoutManager as LinearLayoutManager).scrollToPosition(totalSize - 1)// 滚动到底部
            }
        }
    }

    /**
     * 获取聊天 对象 相关信息
     */
    val chatInfo get() = mRepository.info

    fun onUpData() {
        // Does nothing until the repository has info; otherwise both header copies get the same
        // data so switching between them shows no change.
        mRepository.info ?: return
        mHeaderScrollTwo?.upData(mRepository.info)
        mHeaderFixTwo?.upData(mRepository.info)
    }

    fun getServiceWorkOrderChatInfo() {
        mRepository.getServiceWorkOrderChatInfo()
    }

    fun setServiceWorkOrderChatInfo(mChatInfo: ServiceWorkOrderChatInfo?) {
        this.mRepository.mServiceWorkOrderChatInfo = mChatInfo
    }

    fun setOnUnfilledHeight(listener: UnfilledHeight?) {
        this.mRepository.mUnfilledHeight = listener
    }

    fun setWorkId(workId: String) {
        this.mRepository.workId = workId
    }

    fun addChatModel(beans: List<ChatAddBean>?) {
        // The repository turns the beans into rows, which are appended; unlike chatListLooper,
        // this always scrolls to the bottom.
        mAdapter?.addData(mRepository.addChatLs(beans))
        scrollToBottom()
    }


    /**
     * Replaces the base refresh so a pull fetches history from the service instead of going
     * through onNetRequest and the cache. pageIndex is reset to its primary value and load-more
     * stays off.
     */
    override fun onRefresh() {
        this.mFirstRequest = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        this.onRefreshNetRequest()
    }

    /**
     * Returns null when the list is empty or the first row has no chat model.
     */
    override fun getFirstChat(): ChatListBean? {
        if (mData.isNullOrEmpty()) return null
        return mData.first().mChatModel
    }

    override fun getLastChat(): ChatListBean? {
        if (mData.isNullOrEmpty()) return null
        return mData.last().mChatModel
    }

    /**
     * Keeps only models where both isOnUserId and isUnRead are true; rows without a model are
     * skipped.
     */
    override fun getChatListUnRead(): List<ChatListBean> {
        val chats = mutableListOf<ChatListBean>()
        mData.forEach {
            if (it.mChatModel?.isOnUserId() == true) {
                if (it.mChatModel?.isUnRead() == true) {
                    chats.add(it.mChatModel!!)
                }
            }
        }
        return chats
    }

    override fun onDestroy() {
        // The repository receives the current rows before the base teardown runs; afterwards the
        // listener and helper references are dropped.
        mRepository.onDestroy(mData)
        super.onDestroy()
        setOnUnfilledHeight(null)
        this.mHelper = null
    }
}
