/*
 * Holds integer request codes in two groups, activity-result codes and permission-request codes,
 * plus a version string. The two static predicates let a caller tell which group an incoming code
 * belongs to, and any other code makes both return false.
 */
package com.pellalix.config;

public class YYConfig {
    public static final int AUTHORITY_ACT_ALBUM = 1351;//相册
    public static final int AUTHORITY_ACT_CAPTURE = 1350;//拍照
    public static final int AUTHORITY_ACT_CROP = 1352;//裁剪
    public static final int AUTHORITY_REQ_1_STORAGE = 1153;//外置sdcard权限
    public static final int AUTHORITY_REQ_2_STORAGE = 1154;//内置sdcard权限
    public static final int AUTHORITY_REQ_CAMERA = 1151;//相机权限
    public static final int AUTHORITY_REQ_IMG_STORAGE = 1152;//相册权限
    public static final int AUTHORITY_REQ_TAPE = 1150;//录音权限
    public static final String YY_VERSION="22051500v";

    /**
     * Returns true only for the three activity codes. For example, 1352 gives true, while 1151
     * gives false here.
     */
    public static boolean isGActivityResult(int iRequestCode){
        boolean bIsGPermission=false;
        switch (iRequestCode){
            case AUTHORITY_ACT_CAPTURE:
            case AUTHORITY_ACT_ALBUM:
            case AUTHORITY_ACT_CROP:
                bIsGPermission=true;
                break;
        }
        return bIsGPermission;
    }

    /**
     * Matches the five permission codes 1150 to 1154. The two groups do not overlap, so no code
     * makes both methods true.
     */
    public static boolean isGPermissions(int iRequestCode){
        boolean bIsGPermission=false;
        switch (iRequestCode){
            case AUTHORITY_REQ_TAPE:
            case AUTHORITY_REQ_CAMERA:
            case AUTHORITY_REQ_IMG_STORAGE:
            case AUTHORITY_REQ_1_STORAGE:
            case AUTHORITY_REQ_2_STORAGE:
                bIsGPermission=true;
                break;
        }
        return bIsGPermission;
    }
}
