package com.sellalia.shipper.assister.funs.shipper.multielement.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 多样布局的item接口
 */
interface MultiElementItemEntity : MultiItemEntity
