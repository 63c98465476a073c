/*
 * Holds one online service order that Gson fills from the keys named in @SerializedName, plus
 * helpers that read it. The state string is compared with the companion's three codes to tell
 * waiting, in-service and delivered apart. Availability instead rests only on the isServered flag
 * being 1. Polling time and media list fall back to 2 and an empty list.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

data class OnLineBean(
    @SerializedName("work_id")
    val work_id: String,     //队列id

    @SerializedName("content")
    val content: String,    //直播主题内容

    @SerializedName("media")
    val media: List<String>? = null,    //直播截图列表

    @SerializedName("state")
    val state: String,  //当前状态

    @SerializedName("stateName")
    val stateName: String,  //当前状态描述

    @SerializedName("date")
    val date: String,   //当前订单的生成时间

    @SerializedName("queueContent")
    val queueContent: String,   //排队说明，为对应的文案提示

    @SerializedName("loopTime")
    val loopTime: String,   //定时器轮询时间

    @SerializedName("isServering")
    val isService: Int,

    @SerializedName("isServered")
    val isServiced: Int
){




    companion object {

        /**
         * 0 待服务  1服务中  2已交付
         */
        const val state_unhanding = "0"

        const val state_handing = "1"

        const val state_handed = "2"
    }


    /**
     * 是否可以提供服务
     */
    fun isAvailableService() : Boolean {

        // Ignores state, so state "1" with isServiced 1 still returns true.
        return serviceEndUp()
    }

    /**
     * 该服务是否在等待阶段
     */
    fun onWaiting() : Boolean {

        return state == state_unhanding

    }

    /**
     * 是否在服务的状态
     */
    fun isHanding(): Boolean{


        return state == state_handing
    }


    /**
     * 该服务是否已交付
     */
    fun isHandOver() : Boolean {

        return state == state_handed

    }

    /**
     * 获取排队轮询时间，解析失败时为2
     */
    fun onLoopTime() : Long{
        // Blank or non-numeric loopTime such as "abc" throws NumberFormatException, caught below,
        // yielding 2L.
        return try{
            loopTime.toLong()
        } catch (e: Exception){

            e.printStackTrace()
            2L
        }

    }


    /**
     * 媒体内容列表
     */
    fun mediaLs() : List<String> {

        // A null media list becomes an empty list, so callers need no null check.
        return media?:listOf()
    }

    /**
     * 该单是否已经服务完成
     */
    fun serviceEndUp() : Boolean {
        return isServiced == 1

    }
}
