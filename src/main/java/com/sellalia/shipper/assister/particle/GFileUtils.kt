/*
 * Opens a file in an app that can view it. The file is shared through a content URI from
 * FileProviderHelper, with a read grant and the MIME type that FileUtil gives.
 */
package com.sellalia.shipper.assister.particle

import android.content.Intent
import com.sellalia.shipper.assister.album.provider.FileProviderHelper
import com.sellalia.shipper.assister.funs.particle.FileUtil
import com.sellalia.shipper.assister.shipper.Shipper
import java.io.File

/**
 * 文件工具类
 */
object GFileUtils {
    //打开文件
    fun openFile(mFile: File) {
        val uri = FileProviderHelper.getFormFileUri(mFile)
        val mContext = Shipper.getContext()
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK lets the view activity start from the Shipper context, which need not be an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, FileUtil.getMIMEType(mFile))
        mContext.startActivity(intent)
    }
}
