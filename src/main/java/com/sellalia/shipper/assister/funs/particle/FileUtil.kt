/*
 * Looks up a MIME type from the file's extension alone, lowercased first; the file's contents are
 * never read.
 */
package com.sellalia.shipper.assister.funs.particle

import android.webkit.MimeTypeMap
import java.io.File

object FileUtil {
    /**
     * The MIME type of the file's extension, or any type when the extension is unknown.
     */
    @JvmStatic
    fun getMIMEType(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
}
