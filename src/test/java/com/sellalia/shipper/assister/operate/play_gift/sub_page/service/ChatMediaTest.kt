package com.sellalia.shipper.assister.operate.play_gift.sub_page.service

import android.Manifest
import android.content.ContentValues
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.album.MediaRows
import com.sellalia.shipper.assister.album.ui.AlbumFragment
import com.sellalia.shipper.assister.operate.play_gift.PlayGiftActivity
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A picture and a video sent inside the chat, each shown and opened in its preview. */
class ChatMediaTest : ServicePages() {

    /** A picture and an mp4 video on the device, in its media store, the album's permissions allowed. */
    @Before
    fun deviceMedia() {
        val app = RuntimeEnvironment.getApplication()
        val shot = File(app.cacheDir, "shot.jpg").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        val clip = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(256)) }
        Robolectric.setupContentProvider(MediaRows::class.java, MediaStore.AUTHORITY)
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DATA, shot.path); put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); put(MediaStore.Images.Media.DATE_ADDED, 100L)
            put(MediaStore.Images.Media.SIZE, shot.length())
        })
        app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Video.Media.DATA, clip.path); put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Camera")
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4"); put(MediaStore.Video.Media.DATE_ADDED, 100L)
            put(MediaStore.Video.Media.SIZE, clip.length()); put(MediaStore.Video.Media.DURATION, 3000L)
        })
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    }

    private fun <F : Fragment> find(fm: FragmentManager, type: Class<F>): F? =
        fm.fragments.firstNotNullOfOrNull { if (type.isInstance(it)) type.cast(it) else find(it.childFragmentManager, type) }

    /** Picks the album's only item and confirms it. */
    private fun PlayGiftActivity.pickTheOnlyItem() {
        val list = { find(supportFragmentManager, AlbumFragment::class.java)?.view?.findViewById<RecyclerView>(R.id.mRecyclerView) }
        check(idleUntil { list()?.childCount == 1 }) { "the album shows nothing" }
        check(list()!!.getChildAt(0).findViewById<View>(R.id.albumChecked).performClick())
        check(find(supportFragmentManager, AlbumFragment::class.java)!!.requireView().findViewById<View>(R.id.mCheckItemTextView).performClick())
        settle()
    }

    @Test
    fun aPictureAndAVideoAreSentInTheChatAndPreviewed() {
        val centre = serviceCentre("media1")
        centre.newTicket("See the attachments")
        val files = "${server.baseUrl()}/kkfiles/"

        centre.press(R.id.july_up_load_img_v1)
        centre.pickTheOnlyItem()
        assertTrue("the picture was not sent", idleUntil { centre.shownView<View>(R.id.mImg) != null })
        centre.press(R.id.mImg)
        val picture = centre.topmost { it is ImgPreviewPop } as ImgPreviewPop
        assertTrue(picture.imgUrl, picture.imgUrl.startsWith(files))
        picture.findViewById<View>(R.id.mClose).performClick()
        assertTrue(centre.topmost { it is ImgPreviewPop } == null)

        centre.press(R.id.july_up_load_video_v1)
        centre.pickTheOnlyItem()
        assertTrue("the video was not sent", idleUntil { centre.shownView<View>(R.id.mVideo) != null })
        assertEquals(2, server.requests("/kkimagesUpload"))
        centre.press(R.id.mVideo)
        val video = centre.topmost { it is VideoViewPop } as VideoViewPop
        assertTrue(video.mVideoPath, video.mVideoPath.startsWith(files) && video.mVideoPath.endsWith("clip.mp4"))
        // the popup's player starts at once, on the uploaded video
        assertTrue(Jzvd.CURRENT_JZVD?.jzDataSource?.currentUrl.toString() == video.mVideoPath)
        video.findViewById<View>(R.id.mClose).performClick()
        assertTrue(Jzvd.CURRENT_JZVD == null)
    }
}
