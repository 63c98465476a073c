/*
 * Hosts stacked content pieces: a FrameLayout that either takes a ready slice or builds one by
 * reflection, and has it attach itself through addToParent with an optional proxy. It finds the
 * topmost attached piece by scanning its children from last to first. Reflective creation needs a
 * (Context, ViewGroup) constructor and swallows any failure.
 */
package com.sellalia.shipper.assister.funs.assem.possess

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver

class NeoPossess @JvmOverloads constructor(
        context: Context, attrs: AttributeSet ? = null, defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle) {

    fun addViewHolder(mProxy: NeoPossessHooker?, mNeoPossessSlice: NeoPossessSlice){
        mNeoPossessSlice.addToParent(mProxy)
    }

    fun addViewHolder(mProxy: NeoPossessHooker?, mClazz : Class<out NeoPossessSlice>){
        try {
            // This container is passed as the parent view; a slice class without this constructor
            // throws, the catch below logs it, and nothing is added.
            val mViewHolder = mClazz
                    .getConstructor(Context::class.java, ViewGroup::class.java)
                    .newInstance(context, this)
            mViewHolder.addToParent(mProxy)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Property form of getLastViewHolderContentView(), for the callers that read it as one.
    val lastViewHolderContentView: NeoPossessPiece?
        @JvmName("lastViewHolderContentView") get() = getLastViewHolderContentView()

    fun getLastViewHolderContentView(): NeoPossessPiece?{
        // Starts from the last child, which is drawn on top, so with pieces at indices 0 and 2 the
        // one at 2 is returned; returns null when no child is a piece.
        for(i in childCount-1 downTo 0){
            val childAt = getChildAt(i)
            if (childAt is NeoPossessPiece){
                return childAt
            }
        }
        return null;
    }

    fun removeObserver(observer: LifecycleObserver){
        // Only an AppCompatActivity context has a lifecycle here; with any other context this does
        // nothing.
        if (context is AppCompatActivity){
            (context as AppCompatActivity).lifecycle.removeObserver(observer)
        }
    }

}
