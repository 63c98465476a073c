/*
 * Turns a data URL holding a base64 PNG or JPEG into an image file in the app cache and reports
 * the outcome to an OnDownloadListener. Callers set up the shared instance through the chained
 * setUrl and setListener, then call download. The URL and listener stay on the single instance
 * between calls. Each file written is remembered so deleteTargetFile can remove them later.
 */
package com.sellalia.shipper.assister.operate.shop.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Base64
import android.webkit.URLUtil

import com.blankj.utilcode.util.FileUtils
import com.sellalia.shipper.assister.shipper.Shipper

import java.io.File
import java.io.FileOutputStream

class DownloadUtil private constructor() {

  companion object {
    private var mDownloadUtil: DownloadUtil? = null

    fun getInstance(): DownloadUtil {
      mDownloadUtil = mDownloadUtil ?: DownloadUtil()
      return mDownloadUtil!!
    }
  }

  private var mListener: OnDownloadListener? = null

  private var mUrl: String = ""

  private val base64Png = "data:image/png;base64,"
  private val base64Jpeg = "data:image/jpeg;base64,"

  private val mTargetFileList = ArrayList<File>()

  /**
   * A data URL with neither image prefix falls through both branches and gets no callback at all.
   */
  private fun downloadData() {
    if (mUrl.startsWith(base64Png) || mUrl.startsWith(base64Jpeg)) {
      //data:image/png;base64,
      val mBase64Input =
          mUrl.replace(if (mUrl.startsWith(base64Png)) base64Png else base64Jpeg, "")
      // Malformed base64 makes Base64.decode throw IllegalArgumentException, which is reported as
      // a failure before any file is created.
      val mBytes = try {
        Base64.decode(mBase64Input, Base64.DEFAULT)
      } catch (e: IllegalArgumentException) {
        e.printStackTrace()
        mListener?.onDownloadFailed()
        return
      }
      // The name is System.currentTimeMillis followed by .png or .jpeg, matching the prefix that
      // was stripped.
      val mFileName =
          if (mUrl.startsWith(base64Png)) System.currentTimeMillis().toString() + ".png"
          else System.currentTimeMillis().toString() + ".jpeg"
      val mTargetFile = File(getDiskCacheDir(), mFileName)
      val mFileOutputStream: FileOutputStream
      try {
        mFileOutputStream = FileOutputStream(mTargetFile)
      } catch (e: Exception) {
        e.printStackTrace()
        mListener?.onDownloadFailed()
        return
      }
      try {
        val bitmap = BitmapFactory.decodeByteArray(mBytes, 0, mBytes.size)
        // The bytes are re-encoded through a Bitmap at quality 100 in the same format, rather than
        // written out as they were decoded.
        bitmap.compress(
            if (mUrl.startsWith(base64Png)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
            100, mFileOutputStream)
        mFileOutputStream.flush()
        mListener?.onDownloadSuccess(mTargetFile)
        // Only files written without an exception are tracked for deleteTargetFile.
        mTargetFileList.add(mTargetFile)
      } catch (e: Exception) {
        e.printStackTrace()
        mListener?.onDownloadFailed()
      } finally {
        try {
          mFileOutputStream.close()
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }
  }

  private fun getDiskCacheDir(): File {
    val mContext = Shipper.getContext()
    // The external cache is used when storage is mounted or not removable, and the internal
    // cacheDir is used if externalCacheDir is null.
    return if ((Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            || !Environment.isExternalStorageRemovable())
    ) {
      mContext.externalCacheDir ?: mContext.cacheDir
    } else {
      mContext.cacheDir
    }
  }

  /**
   * The list is not cleared afterwards, so a later call tries to delete the same files again.
   */
  fun deleteTargetFile() {
    for (it in mTargetFileList) {
      FileUtils.delete(it)
    }
  }

  fun download() {
    // An empty URL returns with no callback.
    if (mUrl.isEmpty()) return
    if (URLUtil.isDataUrl(mUrl)) downloadData()
    else
      mListener?.onDownloadSuccess(null)
  }

  fun setListener(mListener: OnDownloadListener): DownloadUtil {
    this.mListener = mListener
    return this
  }

  fun setUrl(mUrl: String): DownloadUtil {
    this.mUrl = mUrl
    return this
  }
}
