/*
 * Sends a picture and then a video from the device album inside a ticket chat and checks that each
 * is uploaded to the server's file path. Tapping each one must open its preview popup: the image
 * preview with the uploaded URL, or the video popup whose player starts on the uploaded file.
 * Closing each popup removes it, and closing the video also leaves no current player.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** A picture and a video sent inside the chat, each shown and opened in its preview. */
class ChatMediaTest : ServicePages() {

    @Test
    fun aPictureAndAVideoAreSentInTheChatAndPreviewed() {
        mediaOnDevice()
        val centre = serviceCentre("media1")
        centre.newTicket("See the attachments")
        // Every uploaded media URL must start with this prefix on the server's own address.
        val files = "${server.baseUrl()}/kkfiles/"

        centre.press(R.id.july_up_load_img_v1)
        centre.pickTheOnlyItem()
        assertTrue("the picture was not sent", idleUntil { centre.shownView<View>(R.id.mImg) != null })
        // a tap on the picture while the list is rebuilt is let go (its row has no position yet)
        val img = centre.shownView<View>(R.id.mImg)!!
        // The list is found by walking up from the picture to its first RecyclerView.
        // notifyDataSetChanged leaves the rows without an adapter position until the next layout,
        // and the tap below falls into that window.
        generateSequence(img.parent) { it.parent }.filterIsInstance<RecyclerView>().first().adapter!!.notifyDataSetChanged()
        img.performClick()
        assertTrue(centre.topmost { it is ImgPreviewPop } == null)
        // This second tap comes after the rebuild and opens the preview.
        centre.press(R.id.mImg)
        val picture = centre.topmost { it is ImgPreviewPop } as ImgPreviewPop
        assertTrue(picture.imgUrl, picture.imgUrl.startsWith(files))
        picture.findViewById<View>(R.id.mClose).performClick()
        assertTrue(centre.topmost { it is ImgPreviewPop } == null)

        centre.press(R.id.july_up_load_video_v1)
        centre.pickTheOnlyItem()
        assertTrue("the video was not sent", idleUntil { centre.shownView<View>(R.id.mVideo) != null })
        // One upload for the picture and one for the video, so the count shows each was sent once.
        assertEquals(2, server.requests("/kkimagesUpload"))
        centre.press(R.id.mVideo)
        val video = centre.topmost { it is VideoViewPop } as VideoViewPop
        // The path ends with the device file's name, clip.mp4, as written by mediaOnDevice.
        assertTrue(video.mVideoPath, video.mVideoPath.startsWith(files) && video.mVideoPath.endsWith("clip.mp4"))
        // the popup's player starts at once, on the uploaded video
        assertTrue(Jzvd.CURRENT_JZVD?.jzDataSource?.currentUrl.toString() == video.mVideoPath)
        video.findViewById<View>(R.id.mClose).performClick()
        // Closing the popup releases its player, so no Jzvd is current.
        assertTrue(Jzvd.CURRENT_JZVD == null)
    }
}
