/*
 * Database row, stored through LitePal and read or written by Gson, that keys one string payload
 * by an id.
 */
package com.sellalia.shipper.assister.operate.data_base;

import com.example.litepal.annotation.Column;
import com.example.litepal.crud.LitePalSupport;
import com.google.gson.annotations.SerializedName;

public class OnLineMsgBeanWrapper extends LitePalSupport {
    /**
     * The column is unique and indexed, so each indexId may belong to only one stored row.
     */
    @SerializedName("indexId")
    @Column(unique = true, index = true)
    private String indexId;
    @SerializedName("mData")
    private String mData;

    /**
     * Both fields start as empty strings rather than null, so the getters return "" until set.
     */
    public OnLineMsgBeanWrapper(){
        indexId = "";
        mData = "";
    }

    public String getData() {
        return mData;
    }

    public String getIndexId() {
        return indexId;
    }

    /**
     * Both setters return this so calls can be chained before saving.
     */
    public OnLineMsgBeanWrapper setData(String mData) {
        this.mData = mData;
        return this;
    }

    public OnLineMsgBeanWrapper setIndexId(String indexId) {
        this.indexId = indexId;
        return this;
    }
}
