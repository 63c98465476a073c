/*
 * Runs the chat screen for one work order. It reads a title and a work id from its arguments and
 * passes the id to an embedded message list fragment. It shows a loading state until that list
 * reports back through onSuccess or onError. Typed text, emojis from a panel, and image or video
 * paths from the upload views all end in chatAdd, which posts the item and appends the returned
 * entries to the list. A PanelSwitchHelper switches between the keyboard and the emoji panel. The
 * service buttons post a state change and then reload the chat info, after which upData enables or
 * locks the input controls according to the order's status.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.effective.android.panel.PanelSwitchHelper
import com.effective.android.panel.view.panel.PanelView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.extra.view.FileImageView
import com.sellalia.shipper.assister.extra.view.FileImageViewCallback
import com.sellalia.shipper.assister.extra.view.FileVideoView
import com.sellalia.shipper.assister.extra.view.FileVideoViewCallBack
import com.sellalia.shipper.assister.funs.assem.statelayout.StateLayout
import com.sellalia.shipper.assister.funs.particle.EventNotify
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestFlow
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestFlowString
import com.sellalia.shipper.assister.funs.shipper_caver.getScope
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.issue.IssueFragment
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean.ChatAddListBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.OnLineMsgListFragment
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper
import com.vanniktech.emoji.EmojiTheming
import com.vanniktech.emoji.EmojiView
import com.vanniktech.emoji.Emoji
import com.vanniktech.emoji.emojis
import com.vanniktech.emoji.recent.NoRecentEmoji
import com.vanniktech.emoji.search.NoSearchEmoji
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener
import com.vanniktech.emoji.listeners.OnEmojiClickListener

/**
 * Besides handling clicks and emoji events, it registers itself with the message list as two
 * callbacks. UnfilledHeight supplies the gap used when scrolling, and ServiceWorkOrderChatInfo
 * delivers onSuccess or onError after each chat info load.
 */
class OnLineFragment :ShipperFragment(),View.OnClickListener, OnEmojiClickListener, OnEmojiBackspaceClickListener,
    UnfilledHeight, ServiceWorkOrderChatInfo {

    /**
     * Overlay shown while an upload runs (onShowLoading). It is hidden again when chatAdd
     * finishes, whether or not it succeeded, or when an upload returns no paths.
     */
    var mUploadLay: View? = null

    private var sendMsg: View? = null
    private var emjIcon: View? = null
    private var mInputEd: EditText? = null
    private var mLoading:StateLayout? = null

    private var mUpLoadImg: FileImageView? = null

    private var mUpLoadVideo: FileVideoView? = null

    private var mServiceGoOn:View? = null
    private var mServiceEndUp:View? = null

    private var mChatOver:View? = null
    private var mChatFrame:View? = null

    /**
     * Created together with the fragment, before the arguments are read; onCreate later gives it
     * the work id. Its chatInfo supplies the work_id for both posts in this class.
     */
    val mMsgList = OnLineMsgListFragment.newInstance()
    var mHelper: PanelSwitchHelper? = null

    private var mTitle:String = ""
    private var workId = ""

    // content type: "0" text, "1" picture, "2" video
    private fun chatAdd(contentType:String,value:String){
        // The work_id comes from mMsgList.chatInfo, not from the workId field, so an empty string
        // is sent while chatInfo is still null. Both outcomes hide the overlay and call
        // hookSystemBackByPanelSwitcher, and its Boolean result is ignored here.
        getScope {
            val request = doPost("/kkservingWoOrChAdd", listOf(
                "contenttype" to contentType,
                "content" to value,
                "work_id" to (mMsgList.chatInfo?.work_id?:"")
            ))
            request.forRequestFlow(modelParse = ModelParse<ChatAddListBean>(ChatAddListBean::class.java)) {
                if (it.isSuccess) {
                    mUploadLay?.visibility = View.GONE
                    // The returned list may be null and is passed to addChatModel as it is.
                    mMsgList.addChatModel(it.model?.list)
                    mHelper?.hookSystemBackByPanelSwitcher()
                } else {
                    mUploadLay?.visibility = View.GONE
                    mHelper?.hookSystemBackByPanelSwitcher()
                    // The toast uses the error's message, or the translated network string when
                    // there is none.
                    ToastView.toastInfo(_mActivity, it.e?.message?: _mActivity.getString(R.string.shipper_str_not_network).tr())
                }
            }
        }
    }

    /**
     * The result arrives later through onSuccess or onError, which the list calls because
     * onInitView registers this fragment with it.
     */
    private fun getServiceWorkOrderChatInfo(){
        mLoading?.showLoading()
        mMsgList.getServiceWorkOrderChatInfo()
    }

    private fun onCreatePanelSwitchHelper(){
        // Repeated calls keep the first helper, so mMsgList is never handed a second instance.
        if (mHelper!=null)
            return
        mHelper = PanelSwitchHelper.Builder(this)
            .contentScrollOutsideEnable(true)
            .addEditTextFocusChangeListener {
                it.onFocusChange { _, hasFocus ->
                    if (hasFocus){
                        //获取焦点滚动到低部
                        mMsgList.scrollToBottom()
                    }
                }
            }
            .addViewClickListener {
                it.onClickBefore {v ->
                    val id = v?.id
                    // Ids are compared instead of view references, so any view sharing the emoji
                    // icon's id also triggers the scroll.
                    if (id == emjIcon?.id){
                        //表情的时候
                        mMsgList.scrollToBottom()
                    }
                }
            }.addKeyboardStateListener {
                it.onKeyboardChange { visible, height ->
                    if (visible){
                        // Dropping the emoji view when the keyboard appears means the next panel
                        // size change sets it up again from scratch.
                        emojiView?.tearDown()
                        emojiView = null
                    }
                }
            }
            .addPanelChangeListener {
                it.onKeyboard {
                    emjIcon?.isSelected = false
                }
                it.onNone {
                    emjIcon?.isSelected = false
                }
                it.onPanel { view ->
                    emjIcon?.let {
                        it.isSelected = view?.bindingTriggerViewId == emjIcon?.id
                    }
                }
                it.onPanelSizeChange { panelView, _, _, _, _, newHeight ->
                    if (panelView?.bindingTriggerViewId == emjIcon?.id && panelView is PanelView) {
                        // The frame takes exactly the panel's new height, and setUp runs again on
                        // every positive size change. A new height of 0 tears the emoji view down
                        // instead.
                        if (newHeight > 0) {
                            panelView.findViewById<View>(R.id.emojiViewFrame).apply {
                                val lp = layoutParams
                                lp.height = newHeight
                                layoutParams = lp
                                emojiView = panelView.findViewById(R.id.emojiView)
                                emojiView?.setUp(
                                    this@apply,
                                    this@OnLineFragment,
                                    this@OnLineFragment,
                                    null,
                                    EmojiTheming(0),
                                    NoRecentEmoji,
                                    NoSearchEmoji,
                                )
                            }
                        } else {
                            emojiView?.tearDown()
                            emojiView = null
                        }
                    }
                }
            }
            .addContentScrollMeasurer {
                // With a default distance of 600 and an unfilled height of 200, the content
                // scrolls 400. Until the list reports a value, unfilledHeight is 0 and the full
                // default distance is used.
                it.getScrollDistance { defaultDistance ->
                    // scroll by the default distance minus the unfilled height of the message list
                    defaultDistance - unfilledHeight
                }
                it.getScrollViewId {
                    R.id.listMsg
                }
            }
            .build()
    }

    /**
     * Written only by the message list through setUnfilledHeight and read by the scroll measurer
     * above.
     */
    private var unfilledHeight = 0

    override fun setUnfilledHeight(newUnfilledHeight: Int) {
        unfilledHeight = newUnfilledHeight
    }

    /**
     * Set after either service button is tapped and read in onDestroy.
     */
    private var isServiceChange = false

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.mNavBack->{
                pop()
            }
            R.id.issue_title->{
                // The key is unique to this view id, so a second tap within 2000 ms makes isValid
                // return false and IssueFragment is not started twice.
                if (!DebouncingUtils.isValid("${TAG}-${v.id}", 2000L)) return
                start(IssueFragment.newInstance(Shipper.getContext().getString(R.string.shipper_issue_title)))
            }
            R.id.july_service_go_on,R.id.july_end_up_service->{
                upDataService()
                // Set as soon as the request is started, whether or not it later succeeds.
                isServiceChange = true
            }
            R.id.sendMsg->{
                mHelper?.hookSystemBackByPanelSwitcher()
                sendTxtMsg()
            }
        }
    }

    private fun sendTxtMsg(){
        // An empty input returns without touching the field or the keyboard. Whitespace-only text
        // is not empty, so it is still sent.
        val value = mInputEd?.text?.toString() ?: ""
        if (value.isEmpty())
            return

        mInputEd?.setText("")
        hideSoftInput()
        chatAdd("0",value)
    }

    /**
     * Makes sure mMsgList is attached to R.id.listMsg only on the first successful load. Later
     * loads, such as those after a service state change, only refresh the controls.
     */
    private var isListMsg = false

    override fun onSuccess() {
        mLoading?.showContent()
        upData(mMsgList.chatInfo)
        if (!isListMsg) {
            loadRootFragment(R.id.listMsg, mMsgList)
            isListMsg = true
        }
    }

    override fun onError(msg: String) {
        mLoading?.setErrorTextEx(msg)
        mLoading?.showError()
    }

    private fun upDataService(){
        getScope {
            // state 2 when the service can be ended, otherwise 1
            val state = mMsgList.chatInfo?.run {
                if (serviceEndUp()) 2 else 1
            }?:1
            doPost(
                "/kkservingWoOrChState", listOf(
                    "work_id" to (mMsgList.chatInfo?.work_id),
                    "state" to state
                )
            ).forRequestFlowString {
                if (it.isSuccess) {
                    // A successful state change reloads the chat info, which shows the loading
                    // view and ends in onSuccess, which calls upData.
                    getServiceWorkOrderChatInfo()
                } else {
                    ToastView.toastInfo(_mActivity, it.e?.message?: _mActivity.getString(R.string.shipper_str_not_network).tr())
                }
            }
        }
    }

    private var emojiView: EmojiView? = null

    override fun onBackPressedSupport(): Boolean {
        // Always reports the back press as handled: either the helper consumed it or the fragment
        // pops itself.
        return if (mHelper?.hookSystemBackByPanelSwitcher() == true) {
            true
        } else {
            pop()
            true
        }
    }

    override fun getLayoutId(): Int = R.layout.shipper_main_on_line_fragment

    companion object {
        private const val TAG = "OnLineFragment"
        /**
         * Both values are stored in the arguments Bundle, which Android restores with the
         * fragment. onCreate then reads them back.
         */
        fun newInstance(mTitle:String,work_id:String): OnLineFragment {

            val args = Bundle()
            args.putString("mTitle",mTitle)
            args.putString("work_id",work_id)
            val fragment = OnLineFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default covers a missing key, and the elvis operator covers null arguments, so both
        // fields end up as strings, possibly empty.
        mTitle = arguments?.getString("mTitle","") ?: ""
        workId = arguments?.getString("work_id","") ?: ""
        mMsgList.setWorkId(workId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the callbacks keeps a late upload result from reaching this destroyed fragment.
        mUpLoadImg?.setCallBack(null)
        mUpLoadVideo?.setCallBack(null)
        // The sticky post happens only when a service button was tapped while this fragment
        // existed.
        if (isServiceChange) EventNotify.getInstance().with("To_Refresh").postStickyData("")
    }


    override fun onInitView(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onInitView(view, savedInstanceState)
        mChatOver = view.findViewById(R.id.main_chat_over)
        mChatFrame = view.findViewById(R.id.main_chat_frame)
        mUpLoadImg = view.findViewById(R.id.img_v1)

        mUpLoadVideo = view.findViewById(R.id.video_v1)

        mUploadLay = view.findViewById(R.id.mUploadLay)

        mServiceEndUp = view.findViewById(R.id.july_end_up_service)
        mServiceGoOn = view.findViewById(R.id.july_service_go_on)

        mInputEd = view.findViewById(R.id.mInputEd)

        emjIcon = view.findViewById(R.id.emj_icon)
        sendMsg = view.findViewById(R.id.sendMsg)
        mLoading = view.findViewById(R.id.mOnLineLoading)
        mLoading?.isNoBackground = true

        view.findViewById<TextView>(R.id.mNavBack)?.apply {
            text = mTitle
        }

        // All five ids go to onClick, which handles each one by id.
        intArrayOf(
            R.id.mNavBack,R.id.issue_title,
            R.id.july_service_go_on,R.id.july_end_up_service,
            R.id.sendMsg
        ).forEach {
            view.findViewById<View>(it).setOnClickListener(this)
        }

        onCreatePanelSwitchHelper()

        // This must run after onCreatePanelSwitchHelper so the list receives a built helper rather
        // than null.
        mMsgList.mHelper = mHelper
        mMsgList.setOnUnfilledHeight(this)
        mMsgList.setServiceWorkOrderChatInfo(this)

        mInputEd?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND){
                mHelper?.hookSystemBackByPanelSwitcher()
                sendTxtMsg()
            }
            // Returning false leaves the editor action unconsumed, so the default IME handling
            // still runs after a send.
            return@setOnEditorActionListener false
        }

        mUpLoadVideo?.attachFragment = this
        mUpLoadImg?.attachFragment = this

        mUpLoadImg?.setCallBack(object :FileImageViewCallback{
            override fun onResult(ls: List<String>) {
                // Only the first returned path is sent. An empty result (a failed upload) sends
                // nothing and takes the overlay down.
                if (ls.isNotEmpty()){
                    // The content type "1" marks a picture and "2" marks a video, matching
                    // chatAdd's content type rule.
                    chatAdd("1", ls[0])
                } else mUploadLay?.visibility = View.GONE
            }

            override fun onShowLoading() {
                mUploadLay?.visibility = View.VISIBLE
            }
        })
        mUpLoadVideo?.setCallBack(object :FileVideoViewCallBack{
            override fun onResult(ls: List<String>) {
                if (ls.isNotEmpty()){
                    chatAdd("2", ls[0])
                } else mUploadLay?.visibility = View.GONE
            }

            override fun onShowLoading() {
                mUploadLay?.visibility = View.VISIBLE
            }
        })

        // First load of the chat info, which leads to the first onSuccess and to attaching the
        // list.
        getServiceWorkOrderChatInfo()
    }


    private fun upData(response: OnLineBean?){

        // Everything is first reset to the editable state, so a reload after a status change
        // clears any earlier hand-over lockdown.
        mMsgList.onUpData()

        sendMsg?.visibility = View.VISIBLE
        mInputEd?.inputType = EditorInfo.TYPE_CLASS_TEXT
        emjIcon?.visibility = View.VISIBLE
        mUpLoadImg?.visibility = View.VISIBLE
        mUpLoadVideo?.visibility = View.VISIBLE


        mChatOver?.visibility = View.GONE
        mChatFrame?.isEnabled = true

        // When the response is null or none of the three states match, the controls stay editable
        // and both service buttons keep their current visibility.
        if (response?.onWaiting() == true){
            //等待排队中
            mServiceGoOn?.visibility = View.GONE
            mServiceEndUp?.visibility = View.VISIBLE

        }else if (response?.isHanding() == true){
            //服务中
            mServiceGoOn?.visibility = View.GONE
            mServiceEndUp?.visibility = View.VISIBLE
        }else if (response?.isHandOver() == true){
            //chatServiceEnd
            mServiceGoOn?.visibility = View.VISIBLE
            // TYPE_NULL stops the field from accepting keyboard input once the service has been
            // handed over.
            mInputEd?.inputType = EditorInfo.TYPE_NULL
            mServiceEndUp?.visibility = View.GONE
            mUpLoadImg?.visibility = View.GONE
            mUpLoadVideo?.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            emjIcon?.visibility = View.INVISIBLE

            mChatOver?.visibility = View.VISIBLE
            mChatFrame?.isEnabled = false
            sendMsg?.visibility = View.GONE
        }
    }

    override fun onEmojiClick(emoji: Emoji) {
        val value = mInputEd?.text?.toString() ?: ""
        // The emoji is always appended at the end of the text, wherever the cursor is. For "hi",
        // one click gives "hi" plus the emoji, and the cursor is moved to the new length.
        val afterText = "$value${emoji.unicode}"
        mInputEd?.setText(afterText)
        mInputEd?.setSelection(afterText.length)
    }

    override fun onEmojiBackspaceClick() {
        val value = mInputEd?.text?.toString() ?: ""
        if (value.isEmpty()) return
        // Removes the emoji that ends the text whole (the library's range ends one past it), else
        // the text's last character (a surrogate pair counts as one).
        val emojiStart = value.emojis().lastOrNull()?.range?.takeIf { it.last == value.length }?.first
        // With no emoji at the end, offsetByCodePoints steps back one code point from the end. For
        // example, "ab" becomes "a".
        val afterValue = value.substring(0, emojiStart ?: value.offsetByCodePoints(value.length, -1))
        mInputEd?.setText(afterValue)
    }

}
