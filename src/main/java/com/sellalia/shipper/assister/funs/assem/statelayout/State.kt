package com.sellalia.shipper.assister.funs.assem.statelayout

/**
 * 常用页面状态枚举
 */
enum class State {
    /**
     * Reordering these constants changes their ordinals and any ordinal-based comparison or
     * storage.
     */
    None,//默认状态
    Loading,//正在加载中
    Content,//内容
    Empty,//空布局
    Error//错误
}
