/*
 * Attach, detach and re-show hooks for slices, each with an empty default body.
 */
package com.sellalia.shipper.assister.funs.assem.possess

interface NeoPossessHooker : NeoPossessor{
    fun onReViews(){}
    fun removeAllFromParent(){}
    fun addToParent(mProxy: NeoPossessHooker? = null){
    }
    fun addToParent(mPreView: NeoPossessPiece? = null){
    }
    fun removeFromParent(){}
}
