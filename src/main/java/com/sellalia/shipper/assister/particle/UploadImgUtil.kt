/*
 * Uploads local files to the server path and hands the server-side file names back through a
 * callback. For images, withCompress first runs each file through Luban on the IO dispatcher, then
 * uploadingImg uploads the resulting paths one after another and reads each returned name from the
 * JSON reply; onUpLoadVideo skips the compression step. Both steps launch in the caller's scope on
 * Main with a shared exception handler that shows the exception message as a toast. A null scope
 * means nothing is launched and the callback never fires. A single instance is shared through the
 * companion object.
 */
package com.sellalia.shipper.assister.particle

import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.arch.core.executor.ArchTaskExecutor

import com.blankj.utilcode.util.FileUtils
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.httpUpload
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestString
import com.sellalia.shipper.assister.shipper.Shipper

import java.io.File
import java.util.Locale

import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class UploadImgUtil private constructor() {

    /**
     * Shared by every launched coroutine: logs the uncaught exception and shows its message, or an
     * empty string when the message is null.
     */
    private val exceptionHandler = object : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.d(TAG, exception.toString())
            notifyMsg(exception.message ?: "")
        }

    }

    /**
     * One step's result. In compression, mFilePath is a local path. In upload, it is the server
     * file name, and msg carries the reason when isSuccess is false.
     */
    private data class FileData(
        val mFilePath: String = "",
        val isSuccess: Boolean = true,
        val msg: String = ""
    )

    companion object {
        private const val TAG = "UploadImgUtil"
        /**
         * Lazily created under a lock, so concurrent first calls still get one instance; the
         * private constructor keeps this the only one.
         */
        val instance: UploadImgUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            UploadImgUtil()
        }
    }

    /**
     * Luban output directory inside the app cache, created on demand; the trailing slash is part
     * of the returned path.
     */
    private fun getPath(): String {
        val path = Shipper.getContext().cacheDir.absolutePath + "/LuBanImage/"
        FileUtils.createOrExistsDir(File(path))
        return path
    }

    /**
     * Turns Fuel's callback into a suspend result, resuming once on each branch. JSON without an
     * "info" object throws inside onUpLoadImgParse and lands in the catch as the localized
     * data-exception message.
     */
    private suspend fun inUpLoadImg(mFile: String): FileData = suspendCoroutine { continuation ->

        "/kkimagesUpload".httpUpload("/kkimagesUpload".onGameEncrypt())
            .add(FileDataPart.from(mFile, File(mFile).name, "name"))
            .forRequestString { response ->
                if (response.isSuccess) {
                    try {
                        val json = response.json
                        onUpLoadImgParse(json) { picPath ->
                            continuation.resume(FileData(isSuccess = true, mFilePath = picPath))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        continuation.resume(
                            FileData(
                                isSuccess = false,
                                msg = tr(
                                    Shipper.getContext().getString(R.string.shipper_data_exception)
                                )
                            )
                        )
                    }
                } else {

                    continuation.resume(
                        FileData(
                            isSuccess = false,
                            msg = response.e?.message ?: tr(
                                Shipper.getContext().getString(R.string.shipper_data_exception)
                            )
                        )
                    )
                }
            }
    }


    /**
     * The handler may run off the main thread, so the toast is posted to Main.
     */
    private fun notifyMsg(msg: String) {
        ArchTaskExecutor.getInstance()
            .executeOnMainThread {
                ToastView.toastInfo(Shipper.getContext(), msg)
            }
    }

    /**
     * ignoreBy(100) sets Luban's skip threshold in kilobytes, and the filter excludes empty paths
     * and GIFs. Every outcome resumes with isSuccess true, and on error the original path is
     * returned, so upload still proceeds with the uncompressed file.
     */
    private suspend fun onCompress(mContext: Context, mLocalFile: String): FileData = suspendCoroutine {
        Luban.with(mContext).load(mLocalFile).ignoreBy(100).setTargetDir(getPath())
            .setFocusAlpha(false).filter { path ->
                !(TextUtils.isEmpty(path) || path!!.lowercase(Locale.getDefault()).endsWith(".gif"))
            }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                    // 压缩开始前调用，可以在方法内启动 loading UI
                }

                override fun onSuccess(file: File) {
                    Log.d(TAG, "onSuccess: ${FileUtils.getSize(file)}")
                    // 压缩成功后调用，返回压缩后的图片文件
                    val localPath = file.absolutePath
                    it.resume(FileData(localPath))
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    Log.d(TAG, "Compress onError: ${e.message}")
                    // 当压缩过程出现问题时调用
                    it.resume(FileData(mLocalFile))
                }
            }).launch()
    }

    /**
     * optString yields an empty string when "file_name" is absent, so the callback can receive an
     * empty name rather than failing.
     */
    private fun onUpLoadImgParse(json: String, res: (String) -> Unit) {
        val jsonObject = JSONObject(json).getJSONObject("info")
        val fileId = jsonObject.optString("file_id")
        val filePath = jsonObject.optString("file_name")
        res.invoke(filePath!!)
    }

    /**
     * Each upload is awaited before the next starts, so results keep input order. failMsg ends up
     * as the last failure's message and otherwise stays the localized upload-failed text.
     */
    private fun uploadingImg(
        mLocalFileLs: List<String>,
        mScope: CoroutineScope?,
        res: (List<String>) -> Unit
    ) {
        mScope?.launch(Dispatchers.Main + exceptionHandler) {
            val filePathLs = mutableListOf<String>()
            var failMsg: String =
                tr(Shipper.getContext().getString(R.string.shipper_chanel_img_up_load_failed))
            mLocalFileLs.forEach {
                val fileData = async(Dispatchers.IO) { inUpLoadImg(it) }.await()
                if (fileData.isSuccess) {
                    filePathLs.add(fileData.mFilePath)
                } else {
                    failMsg = fileData.msg
                }
            }
            withContext(Dispatchers.Main) {
                // Only a full set passes. For example, with 3 files where the second fails, 2 < 3,
                // so the callback gets an empty list and the failure message is toasted.
                if (filePathLs.size >= mLocalFileLs.size) {
                    res.invoke(filePathLs)
                } else {
                    res.invoke(emptyList())
                    ToastView.toastInfo(Shipper.getContext(), failMsg)
                }
            }
        }
    }

    /**
     * compressLs has one entry per input in the same order, because onCompress returns a path on
     * both success and error; the callback runs on Main.
     */
    private fun withCompress(
        mContext: Context,
        mScope: CoroutineScope?,
        mLocalFileLs: List<String>,
        res: (List<String>) -> Unit
    ) {
        mScope?.launch(Dispatchers.Main + exceptionHandler) {
            val compressLs = mutableListOf<String>()
            mLocalFileLs.forEach {
                val fileData = async(Dispatchers.IO) { onCompress(mContext, it) }.await()
                compressLs.add(fileData.mFilePath)
            }
            res.invoke(compressLs)
        }
    }

    /**
     * Uploads the given paths unchanged, without compression.
     */
    fun onUpLoadVideo(
        mLocalFileLs: List<String>,
        mScope: CoroutineScope?,
        res: (List<String>) -> Unit
    ) {
        uploadingImg(mLocalFileLs, mScope) { netPathList ->
            res.invoke(netPathList)
        }
    }

    /**
     * Compression then upload, both launched in the same scope; the callback receives the server
     * names, or an empty list if any upload failed.
     */
    fun onUploadImg(
        mContext: Context,
        mLocalFileLs: List<String>,
        mScope: CoroutineScope?,
        res: (List<String>) -> Unit
    ) {
        withCompress(mContext, mScope, mLocalFileLs) { compressLs ->
            uploadingImg(compressLs, mScope) { netPathList ->
                res.invoke(netPathList)
            }
        }
    }
}
