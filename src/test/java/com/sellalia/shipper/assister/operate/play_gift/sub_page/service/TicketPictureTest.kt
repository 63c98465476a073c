package com.sellalia.shipper.assister.operate.play_gift.sub_page.service

import android.Manifest
import android.content.ContentValues
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.album.MediaRows
import com.sellalia.shipper.assister.album.ui.AlbumFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class TicketPictureTest : ServicePages() {

    private fun <F : Fragment> find(fm: FragmentManager, type: Class<F>): F? =
        fm.fragments.firstNotNullOfOrNull { if (type.isInstance(it)) type.cast(it) else find(it.childFragmentManager, type) }

    @Test
    fun aTicketCarriesAPictureFromTheAlbum() {
        // a picture on the device, in its media store, the album's permissions allowed
        val app = RuntimeEnvironment.getApplication()
        val shot = File(app.cacheDir, "shot.jpg").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        Robolectric.setupContentProvider(MediaRows::class.java, MediaStore.AUTHORITY)
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DATA, shot.path); put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); put(MediaStore.Images.Media.DATE_ADDED, 100L)
            put(MediaStore.Images.Media.SIZE, shot.length())
        })
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)

        val centre = serviceCentre("pic1")
        centre.tap("Online service")
        centre.press(R.id.history_hand_over)
        centre.write(R.id.mInputEd, "Receipt attached")
        centre.press(R.id.my_send_issue_pic)
        check(idleUntil { find(centre.supportFragmentManager, AlbumFragment::class.java)?.view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.childCount == 1 }) { "the album shows no picture" }
        val album = find(centre.supportFragmentManager, AlbumFragment::class.java)!!.requireView()
        check(album.findViewById<RecyclerView>(R.id.mRecyclerView).getChildAt(0).findViewById<View>(R.id.albumChecked).performClick())
        check(album.findViewById<View>(R.id.mCheckItemTextView).performClick())
        settle()
        centre.press(R.id.history_hand_over)
        // uploaded, then sent with the ticket: the chat lists it as the ticket's file
        assertTrue("the picture did not reach the ticket", idleUntil { centre.shown("File 1") != null })
        assertEquals(1, server.requests("/kkimagesUpload"))
    }
}
