/*
 * Tests the SDK's album picker against media rows the test controls. MediaRows is registered under
 * the MediaStore authority and filled before each test with three images and three videos. Each
 * test opens the service centre from the example game and launches the album from the screen's
 * ShipperFragment, as the SDK's callers do. It then taps through the album fragments and checks
 * what reaches onSuccess, or, for video, the chat's loading callback. idleUntil lets fragment
 * transactions, the media readers and the player run between the steps.
 */
package com.sellalia.shipper.assister.album

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.album.bean.AlbumFile
import com.sellalia.shipper.assister.album.bean.AlbumFolder
import com.sellalia.shipper.assister.album.bean.FunctionVideoBean
import com.sellalia.shipper.assister.album.media_reader.task.MediaTask
import com.sellalia.shipper.assister.album.ui.AlbumFolderFragment
import com.sellalia.shipper.assister.album.ui.AlbumFragment
import com.sellalia.shipper.assister.album.ui.AlbumPanel
import com.sellalia.shipper.assister.album.ui.AlbumPreviewFragment
import com.sellalia.shipper.assister.album.ui.AlbumVideoPreviewFragment
import com.sellalia.shipper.assister.album.utils.videolist.widget.video_view.AlbumVideoPlayer
import com.sellalia.shipper.assister.extra.view.FileVideoView
import com.sellalia.shipper.assister.extra.view.FileVideoViewCallBack
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment
import com.sellalia.shipper.assister.operate.play_gift.PlayGiftActivity
import com.sellalia.shipper.assister.shipper.Shipper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** The device's media store as the album's readers query it: the rows the test inserts, by table. */
class MediaRows : ContentProvider() {
    /**
     * Rows are keyed by URI path, so images and videos inserted through their own content URIs
     * stay in separate tables.
     */
    private val rows = mutableMapOf<String, MutableList<ContentValues>>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // uri.path!! requires a URI with a path; every insert here uses a MediaStore content URI.
        val table = rows.getOrPut(uri.path!!) { mutableListOf() }
        // A copy is stored, so the caller's ContentValues can change later without touching the
        // table.
        table.add(ContentValues(values))
        // Ids are 1-based positions: the third image inserted gets id 3.
        return ContentUris.withAppendedId(uri, table.size.toLong())
    }
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
        MatrixCursor(projection).apply { rows[uri.path].orEmpty().forEach { v -> addRow(projection!!.map { v.get(it) }) } }
    override fun getType(uri: Uri): String? = null
    /**
     * Deletes and updates change nothing and report 0 rows.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

class AlbumTest : JobTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The album's media permissions. The same array is granted in most tests and, in the denial
     * test, marked for rationale and answered as refused.
     */
    private val media = arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    /**
     * Set by the album's onSuccess. A new test instance starts it at null, and it stays null when
     * the album closes without a pick.
     */
    private var picked: List<AlbumFile>? = null

    @Before
    fun mediaStore() {
        // MediaRows is registered before any rows go in, so the inserts below and the album's
        // queries reach the same provider.
        Robolectric.setupContentProvider(MediaRows::class.java, MediaStore.AUTHORITY)
        // Image dates are 100, 300 and 200, so newest first the order is b.jpg, c.jpg, a.jpg;
        // Camera holds a and c.
        image("/sdcard/DCIM/Camera/a.jpg", "Camera", 100)
        image("/sdcard/Pictures/Screenshots/b.jpg", "Screenshots", 300)
        image("/sdcard/DCIM/Camera/c.jpg", "Camera", 200)
        // v1 and v2 are 5,000,000 bytes each (mp4 and avi); v3 is a 200 MiB mp4, that is
        // 209,715,200 bytes.
        video("/sdcard/Movies/v1.mp4", "video/mp4", 5_000_000)
        video("/sdcard/Movies/v2.avi", "video/x-msvideo", 5_000_000)
        video("/sdcard/Movies/v3.mp4", "video/mp4", 200L * 1024 * 1024)
    }

    private fun image(path: String, bucket: String, date: Long) = app.contentResolver.insert(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DATA, path); put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); put(MediaStore.Images.Media.DATE_ADDED, date)
            // Every image is 1000 bytes.
            put(MediaStore.Images.Media.SIZE, 1000L)
        })

    private fun video(path: String, mime: String, size: Long) = app.contentResolver.insert(
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Video.Media.DATA, path); put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Movies")
            // Every video has date 50, older than any image, and a 3000 ms duration.
            put(MediaStore.Video.Media.MIME_TYPE, mime); put(MediaStore.Video.Media.DATE_ADDED, 50L)
            put(MediaStore.Video.Media.SIZE, size); put(MediaStore.Video.Media.DURATION, 3000L)
        })

    /** The service centre opened from the game: the SDK's screen that holds the album's callers. */
    private fun serviceScreen(): PlayGiftActivity {
        val game = startGame()
        // enterServiceCenter asks for PlayGiftActivity from the game; next builds that screen from
        // the same intent.
        Shipper.userEvent().enterServiceCenter(game)
        val screen = next(game, PlayGiftActivity::class.java)
        // The default idleUntil waits its full 10 s, letting the screen load before any album is
        // opened.
        idleUntil()
        return screen
    }

    /**
     * The first ShipperFragment in the activity's own manager; it throws if the screen has none.
     */
    private fun PlayGiftActivity.host(): ShipperFragment = supportFragmentManager.fragments.filterIsInstance<ShipperFragment>().first()

    /** The player allows the album's media permissions. */
    private fun grant() = shadowOf(app).grantPermissions(*media)

    /** Opens the album as FileImageView (one) and the ticket and receipt panels (up to [max]) do. */
    private fun PlayGiftActivity.pickImages(max: Int? = null): AlbumFragment {
        val album = if (max == null) Album.getInstance().singleImage(false)
        else Album.getInstance().multipleImageAlbum(false).setMaxSelectCount(max)
        // The album is launched from the host fragment; onSuccess stores the chosen files in
        // picked.
        album.onSuccess { picked = it }.execute(host())
        return shownAlbum()
    }

    private fun PlayGiftActivity.shownAlbum(): AlbumFragment {
        // Waits until the album's list has laid out at least one checkbox, and fails after 10 s.
        check(idleUntil { fragment<AlbumFragment>()?.cells(R.id.albumChecked)?.isNotEmpty() == true }) { "the album shows no media" }
        return fragment<AlbumFragment>()!!
    }

    /**
     * Also searches nested child fragment managers, depth first, through JobTest.find.
     */
    private inline fun <reified F : Fragment> FragmentActivity.fragment(): F? = find(supportFragmentManager, F::class.java)

    /** The views with [id] in the rows of this fragment's list, in the list's order. */
    private fun Fragment.cells(id: Int): List<View> {
        val list = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // Only rows the RecyclerView has laid out as children are counted; rows without the id are
        // skipped.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById(id) }
    }

    /**
     * Fails the test when the view takes no click.
     */
    private fun Fragment.tap(id: Int) = check(requireView().findViewById<View>(id).performClick())

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun onePictureIsPickedNewestFirst() {
        grant()
        val album = serviceScreen().pickImages()
        // Only the three images are listed; no video appears in an image album.
        assertEquals(3, album.cells(R.id.albumChecked).size)
        // Cell 0 is b.jpg, the newest at date 300, which the assertion below expects.
        album.cells(R.id.albumChecked)[0].performClick()
        // Confirming from the grid hands the selection to onSuccess.
        album.tap(R.id.mCheckItemTextView)
        idleUntil()
        assertEquals(listOf("/sdcard/Pictures/Screenshots/b.jpg"), picked!!.map { it.path })
    }

    @Test
    fun foldersSwitchAndThePreviewConfirms() {
        grant()
        val screen = serviceScreen()
        val album = screen.pickImages()
        // Opens the folder list. The Camera row is then found by its name, not its position.
        album.tap(R.id.albumFolderLayout)
        idleUntil()
        screen.fragment<AlbumFolderFragment>()!!.cells(R.id.albumFolderSelector)
            .first { (it.parent as ViewGroup).findViewById<TextView>(R.id.albumFolderName).text == "Camera" }.performClick()
        idleUntil()
        assertEquals("Camera", album.requireView().findViewById<View>(R.id.albumFolderLayout).findViewById<TextView>(R.id.albumFolderName).text)
        // Camera holds a.jpg (100) and c.jpg (200), so newest first cell 0 is c.jpg.
        assertEquals(2, album.cells(R.id.albumChecked).size)
        album.cells(R.id.albumChecked)[0].performClick()
        // The checked picture is opened in the preview; confirming there ends the pick just as
        // confirming in the grid does.
        album.tap(R.id.mPreViewTextView)
        idleUntil { screen.fragment<AlbumPreviewFragment>()?.isResumed == true }
        screen.fragment<AlbumPreviewFragment>()!!.tap(R.id.mCheckItemTextView)
        idleUntil()
        assertEquals(listOf("/sdcard/DCIM/Camera/c.jpg"), picked!!.map { it.path })
        // After the pick, no AlbumPanel is left in the activity.
        assertNull(screen.fragment<AlbumPanel>())
    }

    @Test
    fun severalPicturesUpToTheCallersMaximum() {
        grant()
        val album = serviceScreen().pickImages(max = 2)
        val boxes = album.cells(R.id.albumChecked)
        // The two newest images, b.jpg and c.jpg, fill the limit of 2.
        boxes[0].performClick()
        boxes[1].performClick()
        // The confirm label shows the count as "2/2" through the shipper_album_selector string.
        assertEquals(app.getString(R.string.shipper_album_selector, "2/2"), album.text(R.id.mCheckItemTextView))
        // A third check is refused with a toast whose text is compared exactly, and the selection
        // stays at two.
        boxes[2].performClick()
        assertEquals("最多选2", ShadowToast.getTextOfLatestToast())
        album.tap(R.id.mCheckItemTextView)
        idleUntil()
        // Compared as sets, so the order in which picks arrive does not matter.
        assertEquals(setOf("/sdcard/Pictures/Screenshots/b.jpg", "/sdcard/DCIM/Camera/c.jpg"), picked!!.map { it.path }.toSet())
    }

    @Test
    fun aVideoFromTheChatIsFilteredPreviewedAndPlayed() {
        grant()
        // the device's media: the mp4 prepares and its first frame renders as it starts
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Movies/v1.mp4"), ShadowMediaPlayer.MediaInfo(3000, 0)
            .apply { scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0) })
        val screen = serviceScreen()
        // This local shadows the class field; it records that FileVideoView's onShowLoading ran
        // after the video was confirmed.
        var picked = false
        val chat = FileVideoView(screen).apply {
            // The host fragment is given to the chat view before its upload button is clicked.
            attachFragment = screen.host()
            setCallBack(object : FileVideoViewCallBack {
                override fun onResult(ls: List<String>) {}
                override fun onShowLoading() { picked = true }
            })
        }
        // Clicking the chat's upload button opens a video album.
        check(chat.findViewById<View>(R.id.july_up_load_video_v1).performClick())
        val album = screen.shownAlbum()
        // Of the three videos, a single row is shown; the following taps take it to be v1, the one
        // given media info above.
        assertEquals(1, album.cells(R.id.albumChecked).size)
        album.cells(R.id.albumChecked)[0].performClick()
        album.tap(R.id.mPreViewTextView)
        idleUntil { screen.fragment<AlbumVideoPreviewFragment>()?.isResumed == true }
        val preview = screen.fragment<AlbumVideoPreviewFragment>()!!
        // The preview list holds a single player row, read as an AlbumVideoPlayer.
        val player = preview.cells(R.id.mVideoFrame).single() as AlbumVideoPlayer
        // Waits until the player has a textureView, because the next line calls that view's
        // listener.
        check(idleUntil { player.textureView != null }) { "the preview started no video" }
        // Robolectric draws no TextureView: the surface the device's renderer would hand over
        player.textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
        // With a surface available, the shadow player prepares v1 from its 3000 ms media info, and
        // the player should reach STATE_PLAYING.
        assertTrue(idleUntil { player.state == Jzvd.STATE_PLAYING })
        // Confirming the video should make the chat view call onShowLoading.
        preview.tap(R.id.mCheckItemTextView)
        idleUntil()
        assertTrue(picked)
    }

    @Test
    fun theBackgroundTaskFiltersVideosAsTheAlbumDoes() {
        grant()
        // Videos over 100 MiB (104,857,600 bytes) are filtered; only v3 at 209,715,200 bytes
        // exceeds the limit.
        val bean = FunctionVideoBean().apply { videoMaxSizeFilter { it > 100L * 1024 * 1024 } }
        var folders: Collection<AlbumFolder>? = null
        // Runs the media reader outside the album screens; its callback receives the folders it
        // built.
        MediaTask(bean).setCallback { folders = it }.execute()
        assertTrue(idleUntil { folders != null })
        // The filtered file stays in the first folder but is marked disabled, and it is the only
        // disabled one.
        assertEquals(listOf("/sdcard/Movies/v3.mp4"), folders!!.first().albumFiles.filter { it.isDisable }.map { it.path })
    }

    @Test
    fun aDeniedPermissionClosesTheAlbum() {
        // Nothing is granted here, so the media permissions stay denied.
        val screen = serviceScreen()
        // Both permissions are marked as needing a rationale, as they would be after an earlier
        // refusal.
        media.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        Album.getInstance().singleImage(false).onSuccess { picked = it }.execute(screen.host())
        idleUntil()
        // The album asks for permission through an activity it starts; that activity's class is
        // taken from the intent.
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val ask = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        // Request code 1, and -1 (PackageManager.PERMISSION_DENIED) for each permission.
        ask.onRequestPermissionsResult(1, media, IntArray(media.size) { -1 })
        idleUntil()
        // A refusal closes the album without calling onSuccess, so picked stays null.
        assertNull(screen.fragment<AlbumPanel>())
        assertNull(picked)
    }
}
