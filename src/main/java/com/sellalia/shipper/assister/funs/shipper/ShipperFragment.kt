/*
 * Abstract base fragment that inflates getLayoutId, runs onInitView once per instance and fires
 * lazyInit once, when the fragment is both visible and resumed. Visibility comes from
 * Fragmentation's onSupportVisible and onSupportInvisible and from onHiddenChanged; if neither
 * support callback has arrived by onResume, it falls back to the hidden state. It shares the
 * activity's orientation-based AutoSize design size and routes start calls to a parent
 * ShipperFragment. Back presses go through the child stack, then the parent fragment, then the
 * activity, with mSuperBackPressedSupport acting as a switch that, once cleared, sends later
 * presses straight upward.
 */
package com.sellalia.shipper.assister.funs.shipper

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.context.MinaToContext
import com.sellalia.shipper.assister.funs.particle.hideSysUI
import me.jessyan.autosize.internal.CustomAdapt
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

abstract class ShipperFragment : ShipperTicFragment(), CustomAdapt {

    /**
     * 是否回调过onSupportVisible/onSupportInvisible
     */
    private var isCallUserVisibleHint: Boolean = false
    /**
     * 是否Fragment可见
     */
    private var isVisibleToUser: Boolean = false

    /**
     * 是否初始化了控件
     */
    protected open var isInitView: Boolean = false

    /**
     * 是否已回调onResume
     */
    protected var isCallResume: Boolean = false
    /**
     * 是否已执行懒加载
     */
    protected var isLoaded: Boolean = false

    /**
     * While true, this fragment and its parent may both consume back presses; it becomes false
     * once this fragment has nothing left in its own stacks.
     */
    protected var mSuperBackPressedSupport = true

    abstract fun getLayoutId(): Int

    protected open fun onInitView(view: View, savedInstanceState: Bundle?) {}
    protected open fun lazyInit() {}
    override fun onCreateFragmentAnimator(): FragmentAnimator = DefaultHorizontalAnimator()

    /**
     * Example: if onResume runs while not yet visible, nothing happens; a later onSupportVisible
     * sets visibility, runs lazyInit and sets isLoaded, so further visibility changes never run it
     * again.
     */
    private fun judgeLazyInit() {
        if (!isLoaded && isVisibleToUser && isCallResume) {
            lazyInit()
            isLoaded = true
        }
    }

    private fun hideSysUI(){
        _mActivity.hideSysUI()
    }

    override fun getSizeInDp() = resources.run {
        when (configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT->
                MinaToContext.getContext().resources.getInteger(R.integer.g_base_screen_height).toFloat()
            else -> MinaToContext.getContext().resources.getInteger(R.integer.g_base_screen_width).toFloat()
        }
    }

    override fun isBaseOnWidth() = resources.run {
        when (configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT-> false
            else -> true
        }
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                    savedInstanceState: Bundle?) =
            inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A clickable root consumes touches so they do not reach views beneath it in the same
        // container.
        view.isClickable = true
        // The flag is not reset when the view is recreated, so onInitView runs only for the first
        // view of this instance.
        if (!isInitView) {
            onInitView(view, savedInstanceState)
            isInitView = true
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        isVisibleToUser = true
        isCallUserVisibleHint = true
        judgeLazyInit()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        isVisibleToUser = false
        // Invisibility still records that a support callback arrived, which stops onResume from
        // overriding visibility with the hidden state.
        isCallUserVisibleHint = true
        judgeLazyInit()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isVisibleToUser = !hidden
        judgeLazyInit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        hideSysUI()
        isCallResume = true
        // With no support callback yet, a resumed fragment that is not hidden counts as visible.
        if (!isCallUserVisibleHint) {
            isVisibleToUser = !isHidden
        }
        judgeLazyInit()
    }

    /**
     * 以Fragment为View的子项（比如ViewPager+Fragment）时，交由父级Fragment启动
     */
    override fun start(toFragment: ISupportFragment?) {
        // Nested fragments hand the new fragment to the parent, recursing up to the first parent
        // that is not a ShipperFragment, so it is pushed onto the outer stack.
        if (parentFragment is ShipperFragment) {
            (parentFragment as ShipperFragment).start(toFragment)
        } else {
            super.start(toFragment)
        }
    }

    /**
     * 处理回退事件
     * 以Fragment为View的子项，比如ViewPager+Fragment，内部的也需嵌套SupportF,上级再为SupportA
     * @return false则继续向上传递, true则消费掉该事件
     */
    override fun onBackPressedSupport(): Boolean {
        val activityCount = _mActivity.supportFragmentManager.backStackEntryCount
        val fragmentCount = childFragmentManager.backStackEntryCount
        if (mSuperBackPressedSupport) {//默认为true，允许上下级都消耗物理返回键，需要子级自己消耗的需要父级设置为false
            //从子级开始
            if (fragmentCount > 1) {
                // With more than one entry in the child stack, only the child stack is popped and
                // the method returns true because the flag is still set.
                popChild()
            } else if (activityCount > 1) {
                // When the activity stack has more than one entry, a parent fragment's result is
                // returned directly; otherwise the activity or pop handles the press and true is
                // returned.
                if (parentFragment is ISupportFragment) {
                    return (parentFragment as ISupportFragment).onBackPressedSupport()
                } else {
                    if (_mActivity is ShipperActivity){
                        (_mActivity as ShipperActivity).onBackPressedSupport()//该途径是往下走
                    }else {//正常流程下，自己是一直到了顶部的
                        pop()//Activity级别下，由于内部处理了单Activity包含多Fragment下问题，所以也可以直接用底层Activity的方法处理
                    }
                }
            } else {
                // Nothing left at either level: the press is forwarded, and unless a parent
                // fragment's result is returned, the flag is cleared so false is returned below.
                if (parentFragment is ISupportFragment) {
                    return (parentFragment as ISupportFragment).onBackPressedSupport()
                } else {
                    if (_mActivity is ShipperActivity){
                        (_mActivity as ShipperActivity).onBackPressedSupport()
                    }else {
                        pop()//Activity级别下，由于内部处理了单Activity包含多Fragment下问题，所以也可以直接用底层Activity的方法处理
                    }
                }
                mSuperBackPressedSupport = false//置为false，传递给父辈处理返回事件
            }
        } else {//理论上，mSuperBackPressedSupport只可能在该处会为false,此时最上的是Tab所在的ViewPager，所以直接交由Activity处理即可
            // Once cleared, presses always go upward; true is returned unless a parent fragment
            // supplies its own result.
            if (parentFragment is ISupportFragment) {
                return (parentFragment as ISupportFragment).onBackPressedSupport()
            } else {
                if (_mActivity is ShipperActivity){
                    (_mActivity as ShipperActivity).onBackPressedSupport()
                }else {
                    pop()//Activity级别下，由于内部处理了单Activity包含多Fragment下问题，所以也可以直接用底层Activity的方法处理
                }
            }
            return true
        }
        return mSuperBackPressedSupport
    }
}
