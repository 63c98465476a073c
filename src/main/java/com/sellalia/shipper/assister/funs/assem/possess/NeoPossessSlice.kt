/*
 * Base for a layout-backed slice that wraps its inflated layout in a NeoPossessPiece, adds that
 * piece to a parent view and later takes it out again. Construction applies the locale from
 * ShipperCaver before inflating getLayoutId(), so that call runs before subclass fields are
 * initialized. Attaching either records a proxy or chains onto a previous piece, and the piece's
 * link fields then decide where removal is routed. initView and lifecycle registration happen
 * once, on the first attach.
 */
package com.sellalia.shipper.assister.funs.assem.possess

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.sellalia.shipper.assister.funs.particle.goneAlphaAnimation
import com.sellalia.shipper.assister.funs.particle.visibleAlphaAnimation
import com.sellalia.shipper.assister.funs.shipper_caver.ShipperCaver

abstract class NeoPossessSlice constructor(@get:JvmName("context") val mContext: Context, protected val mParentView: ViewGroup) : NeoPossessHooker {
     @get:JvmName("contentView") protected var mContentView: NeoPossessPiece? = null
    fun getMContext() = mContext
    protected fun getMContentView() = mContentView
    private var mTag:String
    /**
     * Guards the one-time initView and observer registration, so re-attaching a removed slice does
     * not repeat them.
     */
    private var isInitView:Boolean = false;
    init {
        mTag = this.javaClass.simpleName
        mContentView = NeoPossessPiece(mContext).also {
            // Clickable, so taps on the piece are consumed and do not fall through to views
            // underneath.
            it.isClickable = true
        }
        updateLocale()
        // Passing the parent with attachToRoot false only resolves the layout's own params;
        // nothing is attached yet.
        val view = LayoutInflater.from(mContext).inflate(getLayoutId(), mParentView, false)
        // MATCH_PARENT both ways, so the inflated layout fills the piece.
        mContentView?.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * With a context that is not an AppCompatActivity, no lifecycle events reach this slice.
     */
    private fun addObserver(){
        if (mContext is AppCompatActivity){
            mContext.lifecycle.addObserver(this)
        }
    }

    private fun removeObserver(){
        if (mContext is AppCompatActivity){
            mContext.lifecycle.removeObserver(this)
        }
    }

    private fun updateLocale(){
        val mResources = mContext.resources
        val mConfiguration = mResources.configuration
        val mDisplayMetrics = mResources.displayMetrics
        // Runs before inflation so that resources resolved for the layout use this locale.
        mConfiguration.setLocale(ShipperCaver.instance.getLocale())
        mResources.updateConfiguration(mConfiguration, mDisplayMetrics)
    }
    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * Default wrap-content size; an override changes how the piece is sized in the parent on every
     * attach.
     */
    open fun layoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
    }

    abstract fun initView()

    override fun addToParent(mProxy: NeoPossessHooker?) {
        // Proxy form: the caller becomes the current proxy and this slice the owner. The piece is
        // added without a parent check, so it must be detached, since addView rejects a child that
        // already has a parent.
        mContentView?.mCurrentProxy = mProxy
        mContentView?.mProxy = this
        mContentView?.let { mParentView.addView(it, layoutParams()) }
        enterInAnim(null)
        if (!isInitView){
            initView()
            addObserver();
            isInitView = true;
        }
    }

    override fun addToParent(mPreView: NeoPossessPiece?) {
        mContentView?.mPreView = mPreView
        mContentView?.mCurrentProxy = this
        mContentView?.mProxy = this
        // Adds the piece only when it is detached, so re-showing a slice that is already attached
        // just reruns the enter animation.
        if (mContentView != null && mContentView?.parent == null){
            val layoutParams = layoutParams()
            mContentView?.layoutParams = layoutParams
            mParentView.addView(mContentView, layoutParams)
        }
        enterInAnim(mPreView)
        if (!isInitView){
            initView()
            addObserver();
            isInitView = true;
        }
    }

    override fun removeAllFromParent() {
        removeObserver()
        // Removal goes to the previous piece's current proxy if there is a previous piece,
        // otherwise to this piece's own mCurrentProxy; a slice that is its own proxy (added with
        // no previous piece) detaches its piece.
        if (mContentView?.mPreView != null) {
            mContentView?.mPreView?.mCurrentProxy?.removeAllFromParent()
            mContentView?.mCurrentProxy = null
            return
        }
        val proxy = mContentView?.mCurrentProxy
        // Forwarding recurses along the chain; a slice attached with a null proxy stops here with
        // its piece still attached.
        if (proxy === this) onRemove() else proxy?.removeAllFromParent()
    }

    /**
     * When chained on a previous piece, removes only this slice: it runs the exit animation, then
     * the previous piece's owner gets onReViews, and then this piece is detached. Otherwise
     * removal goes to the current proxy, as in removeAllFromParent.
     */
    override fun removeFromParent() {
        removeObserver()
        if (mContentView?.mPreView != null){
            exitAnim()
            mContentView?.mPreView?.mProxy?.onReViews()
            onRemove()
            return
        }else {
            mContentView?.mCurrentProxy?.removeAllFromParent()
            mContentView?.mCurrentProxy = null
            return
        }
    }

    /**
     * Detaches the piece from whatever parent holds it; an override that skips super leaves the
     * piece attached.
     */
    protected open fun onRemove() {
        val parent = mContentView?.parent
        if (parent != null){
            (parent as ViewGroup).removeView(mContentView)
        }
        mContentView?.mCurrentProxy = null
    }

    override fun onReViews() {
        super.onReViews()
    }

    protected open fun enterInAnim(mPreView: NeoPossessPiece?){
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleAlphaAnimation()
    }

    /**
     * Reverses enterInAnim: visibleAlphaAnimation on the previous piece and goneAlphaAnimation on
     * this one.
     */
    protected open fun exitAnim(){
        mContentView?.mPreView?.visibleAlphaAnimation()
        mContentView?.goneAlphaAnimation()
    }

    /**
     * Events arrive only after the first attach has registered the observer.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
    }

}
