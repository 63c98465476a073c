/*
 * Single-method check on one value of type T, used by FunctionVideoBean with Long and String.
 */
package com.sellalia.shipper.assister.album.bean;

/**
 * 过滤条件
 */
public interface Filter<T>{

    boolean filter(T filterType);

}
