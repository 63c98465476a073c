/*
 * Declares the single method that supplies item providers. TheoryMultiElementAdapter takes an
 * instance of it and also implements it by forwarding.
 */
package com.sellalia.shipper.assister.funs.shipper.multielement.adapter

import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.multielement.theory.BaseItemProvider

/**
 * 使用 list 提供 provider，简化绑定
 */
interface TheoryMultiElementProviders<T : MultiElementItemEntity, P : BaseItemProvider<T, RecyclerViewHolder>> {
    fun listItemProvider(): List<P>
}
