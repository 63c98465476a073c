/*
 * Serves as the Application base for the host app. attachBaseContext installs MultiDex before
 * anything else runs, and onCreate then starts Shipper.init. As Coil's ImageLoaderFactory, it also
 * builds the app-wide image loader, with a memory cache share, disk caching, GIF and video-frame
 * decoders and its own OkHttp client.
 */
package com.sellalia.shipper.assister.shipper

import android.app.Application
import android.content.Context
import android.os.Build
import androidx.multidex.MultiDex
import coil.ComponentRegistry
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.VideoFrameDecoder
import coil.request.CachePolicy
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

open class ShipperApp : Application(), ImageLoaderFactory {


    private fun onSDKInit() {
        // 项目初始化
        Shipper.init()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed in attachBaseContext, before onCreate, so classes in secondary dex
        // files can load during Shipper.init.
        MultiDex.install(this)
    }

    override fun newImageLoader(): ImageLoader {
        val context: Context = this
        return ImageLoader.Builder(context)
            .apply {
                // This allows up to a quarter of the available memory for the memory cache, for
                // example about 64 MB out of 256 MB.
                availableMemoryPercentage(0.25)
                    .diskCachePolicy(CachePolicy.ENABLED)
                componentRegistry(ComponentRegistry.Builder().apply {
                    // From Android P on, the platform ImageDecoder handles animated images, and
                    // older versions use GifDecoder instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        add(ImageDecoderDecoder(context, true))
                    } else {
                        add(GifDecoder(true))
                    }
                    add(VideoFrameDecoder(context))
                }.build())
                okHttpClient {
                    OkHttpClient.Builder()
                        .dispatcher(Dispatcher().apply {
                            // One host may use the whole dispatcher limit (maxRequests, 64 by
                            // default) instead of OkHttp's default of 5 per host.
                            maxRequestsPerHost = maxRequests
                        })
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build()
                }
            }
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        onSDKInit()
    }
}
