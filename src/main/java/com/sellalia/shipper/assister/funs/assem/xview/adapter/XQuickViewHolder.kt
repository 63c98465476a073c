package com.sellalia.shipper.assister.funs.assem.xview.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sellalia.shipper.assister.funs.particle.ImgLoaderCallback
import com.sellalia.shipper.assister.funs.particle.ImgLoaderSizeCallback
import com.sellalia.shipper.assister.funs.particle.netSizeUrl
import com.sellalia.shipper.assister.funs.particle.netUrl

/**
 * @api 描述:recycleView等多场景 上下文实例 快捷填充view
 */
class XQuickViewHolder(private val mView: View) {

    /**
     * 获取子view
     */
    fun <T : View> getView(viewId: Int): T {
        // Searches mView's tree on every call; nothing is cached, so repeated fills repeat the
        // lookup.
        return mView.findViewById(viewId)
    }

    /**
     * 设置背景资源
     * @param viewId 子视图
     */
    fun setBgRes(viewId: Int, resId: Int): XQuickViewHolder {
        getView<View>(viewId)?.setBackgroundResource(resId)
        // Every setter returns this holder so calls can be chained.
        return this@XQuickViewHolder
    }

    /**
     * 设置图片网络地址
     * @param url 资源地址
     * @param holderId 默认图片
     */
    fun setImgNet(viewId: Int, holderId: Int, url: String): XQuickViewHolder {
        getView<ImageView>(viewId)?.run {
            // An empty url skips loading entirely, so neither the request nor holderId is applied
            // and a recycled view keeps its previous image.
            if (!TextUtils.isEmpty(url)) {
                netUrl(url, holderId)
            }
        }
        return this@XQuickViewHolder
    }

    /**
     * 设置图片网络地址链接
     * @param url 资源地址
     */
    fun setImgNet(viewId: Int, url: String): XQuickViewHolder {
        getView<ImageView>(viewId)?.run {
            // Same rule as above: an empty link leaves the current image in place.
            if (!TextUtils.isEmpty(url)) {
                netUrl(url)
            }
        }
        return this@XQuickViewHolder
    }

    /**
     * 设置图片网络地址链接
     * @param url 资源地址
     * @param holderId 默认图片
     * @param mCallback 附加操作
     */
    fun setImgNet(
        viewId: Int,
        url: String,
        holderId: Int,
        mCallback: ImgLoaderCallback? = null
    ): XQuickViewHolder {
        getView<ImageView>(viewId)?.run {
            if (!TextUtils.isEmpty(url)) {
                netUrl(url, holderId, mCallback)
            }
        }
        return this@XQuickViewHolder
    }

    /**
     * 设置图片网络地址链接,获得成功之后添加
     * @param url 资源地址
     * @param mCallback 附加操作
     */
    fun setImgNet(
        viewId: Int,
        url: String,
        mCallback: ImgLoaderCallback? = null
    ): XQuickViewHolder {
        getView<ImageView>(viewId)?.run {
            if (!TextUtils.isEmpty(url)) {
                netUrl(url, mCallback)
            }
        }
        return this@XQuickViewHolder
    }

    /**
     * 设置图片资源
     * @param mRes 资源图片任意资源
     */
    fun setImgRes(viewId: Int, mRes: Int): XQuickViewHolder {
        getView<ImageView>(viewId)?.setImageResource(mRes)
        return this@XQuickViewHolder
    }

    /**
     * 设置图片网络地址链接
     * @param url 资源地址
     * @param mCallback 附加操作
     */
    fun setImgSizeNet(
        viewId: Int,
        url: String,
        mCallback: ImgLoaderSizeCallback? = null
    ): XQuickViewHolder {
        getView<ImageView>(viewId)?.run {
            if (!TextUtils.isEmpty(url)) {
                // An empty url skips the sized load as well, and mCallback is then never handed on.
                netSizeUrl(url, mCallback)
            }
        }
        return this@XQuickViewHolder
    }

    /**
     * 监听方法
     * @param viewId 需要点击的view
     * @param mClickListener 点击监听
     */
    fun setOnClickListener(
        viewId: Int,
        mClickListener: View.OnClickListener?
    ): XQuickViewHolder {
        getView<View>(viewId)?.setOnClickListener(mClickListener)
        return this@XQuickViewHolder
    }

    /**
     * 点击事件
     * @param listener 点击监听
     */
    fun setOnClickListener(listener: View.OnClickListener?): XQuickViewHolder {
        // Targets the holder's root view itself, unlike the overload that takes a child id.
        mView.setOnClickListener(listener)
        return this@XQuickViewHolder
    }

    /**
     * 监听方法
     * @param viewId 子视图
     * @param mLongListener 长按监听
     */
    fun setOnLongClickListener(
        viewId: Int, mLongListener: View.OnLongClickListener?
    ): XQuickViewHolder {
        getView<View>(viewId)?.setOnLongClickListener(mLongListener)
        return this@XQuickViewHolder
    }

    /**
     * 长按事件
     * @param listener 长按监听
     */
    fun setOnLongClickListener(listener: View.OnLongClickListener?): XQuickViewHolder {
        // The long-press handler goes on the root view; passing null replaces any previous one.
        mView.setOnLongClickListener(listener)
        return this@XQuickViewHolder
    }

    /**
     * 设置内容
     * @param mText 文本内容
     */
    fun setText(viewId: Int, mText: CharSequence?): XQuickViewHolder {
        getView<TextView>(viewId)?.run {
            // Null or empty text is ignored rather than cleared, so a reused view keeps the text
            // it showed before.
            if (!TextUtils.isEmpty(mText)) {
                this.text = mText
            }
        }
        return this@XQuickViewHolder
    }

    /**
     * 设置显示状态
     * @param mVisible 是否被显示
     */
    fun setVisible(viewId: Int, mVisible: Boolean): XQuickViewHolder {
        getView<View>(viewId)?.run {
            // Hidden views use GONE, not INVISIBLE, so they give up their layout space.
            this.visibility = if (mVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        return this@XQuickViewHolder
    }
}
