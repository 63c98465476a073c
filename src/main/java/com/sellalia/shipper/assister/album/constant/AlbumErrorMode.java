/*
 * Code and message for a failure to obtain permissions.
 */
package com.sellalia.shipper.assister.album.constant;

/**
 * 错误状态码
 */
public class AlbumErrorMode {

    public static int PERMISSION_FAILED_CODE = 1;
    public static String PERMISSION_FAILED_MSG = "获取权限失败";

}
