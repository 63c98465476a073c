package com.sellalia.shipper.assister.album.bean;

/**
 * 错误状态
 */
public class ErrorBean {

}
