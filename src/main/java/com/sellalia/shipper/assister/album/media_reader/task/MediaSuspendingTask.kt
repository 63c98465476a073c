/*
 * Reads album folders off the main thread and hands them back through a callback on the main
 * thread. getMediaList launches in the caller's scope, runs onMediaList on the IO dispatcher, then
 * passes the resulting folders to res. onMediaList picks a reader by media type, marks
 * already-checked files in the first folder and wraps every folder. One shared instance is built
 * lazily and reached through instance.
 */
package com.sellalia.shipper.assister.album.media_reader.task

import com.sellalia.shipper.assister.album.bean.AlbumFolder
import com.sellalia.shipper.assister.album.bean.FunctionBean
import com.sellalia.shipper.assister.album.media_reader.AlbumMediaReader
import com.sellalia.shipper.assister.album.media_reader.AllMediaReader
import com.sellalia.shipper.assister.album.media_reader.ImageMediaReader
import com.sellalia.shipper.assister.album.media_reader.VideoMediaReader
import android.util.Log
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MediaSuspendingTask private constructor() {
    /**
     * Logs exceptions delivered to this handler under the companion's TAG, not the package-level
     * one.
     */
    private val exceptionHandler = object :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.d(TAG, exception.toString())
        }
    }

    suspend fun onMediaList(functionBean: FunctionBean?): ResultWrapper {
        val wrapper = ResultWrapper()

        // A null functionBean or an unrecognised mediaType falls back to reading all media, and
        // only the video reader is given the bean.
        val reader: AlbumMediaReader? = when(functionBean?.mediaType){
            "video" -> VideoMediaReader().withFunctionBean(functionBean)
            "image" -> ImageMediaReader()
            "all" -> AllMediaReader()
            //不传默认查找所有类型媒体
            else -> AllMediaReader()
        }
        val folders = reader!!.allMediaFile
        // The folder list must not be empty, or this indexing throws, and only this first folder
        // has its files marked.
        val allFolder = folders[0]
        val albumFiles = allFolder.albumFiles
        // Mark the files of the first folder that were already selected
        functionBean?.checkedFiles?.let { array ->
            array.forEach { f ->
                albumFiles!!.forEach { c ->
                    if (f == c) {
                        // Matching relies on the files' equals, and a duplicate in checkedFiles
                        // just sets checked again.
                        c.checked = true
                    }
                }
            }
        }
        wrapper.albumFolders.addAll(folders)
        return wrapper
    }

    fun getMediaList(mScope: CoroutineScope?, functionBean: FunctionBean?, res: (Collection<AlbumFolder>) -> Unit) {
        // A null scope makes the call do nothing, so res is never called. Starting on Main makes
        // res run on the main thread.
        mScope?.launch(Dispatchers.Main + exceptionHandler) {
            // The media read runs on IO, and the main-thread coroutine only suspends at await
            // rather than blocking.
            val deferred = async(Dispatchers.IO) {
                onMediaList(functionBean)
            }
            val wrapper = deferred.await()
            res(wrapper.albumFolders)
        }
    }

    companion object {
        private const val TAG = "MediaSuspendingTask"
        /**
         * SYNCHRONIZED makes concurrent first accesses share a single instance.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            MediaSuspendingTask()
        }
    }
}
