/*
 * Works out which media-read permissions the album needs and whether the app holds them. It
 * chooses the per-media permissions on Android 13 and above, and the external storage pair below
 * that. It can also read a raw resource into one string. permissions() and
 * isCheckPermissionGranted() both branch on isTiramisu(), so on a given device the set requested
 * and the set checked are the same. The check goes through checkPermission, which returns the
 * permissions that are missing.
 */
package com.sellalia.shipper.assister.album.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.content.ContextCompat
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

object AlbumUtils {

    /**
     * Returns every permission in mPermissions that mActivity has not been granted, in input
     * order. An empty result means all are granted, and an empty input also gives an empty list. A
     * denied permission listed twice appears twice.
     */
    private fun checkPermission(mActivity:Activity,mPermissions: Collection<String>): List<String> {
        val mPermissionList: MutableList<String> = ArrayList()
        val mRequestPermissions = ArrayList<String>()
        val mDeniedPermissions = ArrayList<String>()
        for (permission in mPermissions) {
            if (ContextCompat.checkSelfPermission(
                    mActivity,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                mPermissionList.add(permission)
            }
        }
        return mPermissionList
    }


    /**
     * 需要请求的存储权限
     */
    private fun externalStorage():Array<String>{
        return arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
        )
    }

    /**
     * Reads the resource as UTF-8 line by line and joins the lines with no separator, so line
     * breaks are dropped. For example, the lines "{" and "}" give "{}". If reading throws an
     * IOException, the text read so far is returned. Errors while closing are only printed.
     */
    fun getJsonFromRaw(context: Context, rawId: Int): String {
        val inputStream = context.resources.openRawResource(rawId)
        val inputStreamReader =
            InputStreamReader(inputStream, StandardCharsets.UTF_8)
        val bufferedReader: BufferedReader? = BufferedReader(inputStreamReader)
        val stringBuilder = StringBuilder()
        var line: String? = null
        try {
            while ((bufferedReader!!.readLine().also { line = it }) != null) {
                stringBuilder.append(line)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                bufferedReader?.close()
                inputStreamReader.close()
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return stringBuilder.toString()
    }


    /**
     * 判断手机系统是否是android 13.0及其以上
     */
    fun isTiramisu(): Boolean {
        // TIRAMISU is API level 33.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }

    /**
     * 需要的细化权限
     */
    fun tiramisuPermissions(): Array<String> {
        return arrayOf(
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO
        )
    }


    /**
     * 需要申请的权限
     */
    fun permissions(): Array<String> {
        // This must stay in step with isCheckPermissionGranted, which tests the same version to
        // pick the set it checks.
        return if (isTiramisu()) {
            tiramisuPermissions()
        }else{
            externalStorage()
        }
    }


    /**
     * 是否具有存储权限
     */
    fun isCheckPermissionGranted(mActivity: Activity): Boolean {
        return if (isTiramisu()) {
            checkPermission(mActivity, tiramisuPermissions().toList()).isEmpty()
        }else{
            // The result is true only when neither permission of the pair is missing.
            val lack = checkPermission(mActivity, externalStorage().toList())
            lack.isEmpty()
        }
    }

}
