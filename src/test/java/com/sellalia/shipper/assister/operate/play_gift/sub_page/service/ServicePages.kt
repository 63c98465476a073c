/*
 * Gives the service tests a player's path through the service centre: log in, open the centre,
 * find views by text or id on the topmost shown page, and tap, press or write on them. Lookups
 * walk the window's view tree from the last child to the first, so a page started over another one
 * wins. Every tap and press ends with settle, which moves the main looper past the debounce so the
 * next click is not refused. The debounce's static map is emptied before each test. mediaOnDevice
 * fills a media provider with a picture and a video that pickTheOnlyItem later picks in the album.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.album.MediaRows
import com.sellalia.shipper.assister.album.ui.AlbumFragment
import org.junit.Before
import com.sellalia.shipper.assister.operate.play_gift.PlayGiftActivity
import com.sellalia.shipper.assister.shipper.Shipper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Drives the service centre's pages as a player would, for the service tests. */
abstract class ServicePages : JobTest() {

    /**
     * The taps' debounce keeps its times in a static map across tests, by view hash and against a
     * clock that starts anew each test, so a view of this test could be refused for a tap of an
     * earlier one: each test starts with it empty, as a new install would.
     */
    @Before
    fun forgetTaps() {
        (DebouncingUtils::class.java.getDeclaredField("KEY_MILLIS_MAP").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Logs a new player in under the given name and opens that player's service centre.
     */
    fun serviceCentre(name: String): PlayGiftActivity = openServiceCentre(loggedInGame(name, "secret1"))

    fun openServiceCentre(game: Activity): PlayGiftActivity {
        // The SDK entry asks the game to start PlayGiftActivity, and next takes that started
        // activity.
        Shipper.userEvent().enterServiceCenter(game)
        val centre = next(game, PlayGiftActivity::class.java)
        // The centre counts as open only once its rows have loaded.
        check(idleUntil { centre.shown("Online service") != null }) { "the service rows did not show" }
        return centre
    }

    /** The topmost shown view that matches (a page started over another lies later in the tree). */
    fun Activity.topmost(match: (View) -> Boolean): View? {
        // Hidden views and their whole subtrees are skipped. Children are tried last to first, and
        // a group matches itself only when none of its children match. The deepest match on the
        // top page is therefore returned.
        fun find(v: View): View? = when {
            !v.isShown -> null
            v is ViewGroup -> (v.childCount - 1 downTo 0).firstNotNullOfOrNull { find(v.getChildAt(it)) } ?: v.takeIf(match)
            else -> v.takeIf(match)
        }
        return find(window.decorView)
    }

    /** A shown text, input boxes skipped. */
    fun Activity.shown(text: String) = topmost { it is TextView && it !is android.widget.EditText && it.text.toString() == text } as TextView?

    @Suppress("UNCHECKED_CAST")
    fun <V : View> Activity.shownView(id: Int) = topmost { it.id == id } as V?

    /** Moves the clock past the taps' debounce. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

    /** Whether the text shows, the topmost list scrolled towards it (dir 1 down, -1 up). */
    fun Activity.seen(text: String, dir: Int = 1) = idleUntil {
        // Each poll either finds the text, or scrolls the topmost RecyclerView that can still move
        // in dir by 300 px and answers false so the poll repeats. Once no list can scroll further
        // that way, the poll only keeps looking.
        shown(text) != null || run {
            topmost { it is RecyclerView && it.canScrollVertically(dir) }?.let { (it as RecyclerView).scrollBy(0, 300 * dir) }
            false
        }
    }

    /** Taps the shown text as a finger would: the nearest row or clickable view around it takes the tap. */
    fun Activity.tap(text: String) {
        // Scrolls towards the text first. The result is ignored, and the next line fails if the
        // text is still not shown.
        seen(text)
        var v: View = shown(text) ?: error("\"$text\" is not shown")
        while (true) {
            val parent = v.parent
            // A row of an AbsListView takes the tap through the list's performItemClick, which
            // reaches the list's OnItemClickListener. performClick on the row itself would not
            // reach it.
            if (parent is AbsListView) {
                check(parent.performItemClick(v, parent.getPositionForView(v), 0)); break
            }
            if (v.hasOnClickListeners()) {
                check(v.performClick()); break
            }
            // Walks up one parent at a time and fails once the root is passed with no view taking
            // the tap.
            v = parent as? View ?: error("nothing takes a tap on \"$text\"")
        }
        // Moves past the debounce, so the next tap counts even on the same view.
        settle()
    }

    fun Activity.press(id: Int) {
        // This wait does not fail on its own. The check below names the resource if the view never
        // shows or has no click listener, since performClick is true only when a listener ran.
        idleUntil { shownView<View>(id) != null }
        check(shownView<View>(id)?.performClick() == true) { "${resources.getResourceEntryName(id)} took no click" }
        settle()
    }

    fun Activity.write(id: Int, text: String) {
        idleUntil { shownView<View>(id) != null }
        // setText fires the box's text watchers, as typing would.
        shownView<TextView>(id)!!.setText(text)
    }

    /** A picture and an mp4 video on the device, in its media store, the album's permissions allowed. */
    fun mediaOnDevice() {
        val app = RuntimeEnvironment.getApplication()
        // An 8×8 JPEG is enough for the album to list a picture.
        val shot = File(app.cacheDir, "shot.jpg").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // The video file only has to exist. The album learns that it is a video from the row's
        // MIME type and duration.
        val clip = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(256)) }
        // MediaRows is registered under the media store authority, so the inserts below and the
        // album's queries reach it.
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
        // Only the two read permissions the album needs are granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    }

    /** Picks the album's only item and confirms it. */
    fun PlayGiftActivity.pickTheOnlyItem() {
        // Looked up again on every call, since the fragment's view may not exist yet or may be
        // replaced while it loads.
        val album = { find(supportFragmentManager, AlbumFragment::class.java)?.view }
        // Exactly one row must show, so the first child is the only item.
        check(idleUntil { album()?.findViewById<RecyclerView>(R.id.mRecyclerView)?.childCount == 1 }) { "the album shows nothing" }
        check(album()!!.findViewById<RecyclerView>(R.id.mRecyclerView).getChildAt(0).findViewById<View>(R.id.albumChecked).performClick())
        // The item is ticked first, then the selection is confirmed.
        check(album()!!.findViewById<View>(R.id.mCheckItemTextView).performClick())
        settle()
    }

    /** Sends a ticket from the service home and waits for its chat. */
    fun PlayGiftActivity.newTicket(text: String) {
        tap("Online service")
        // The first press opens the ticket form, and the second press below sends it.
        press(com.sellalia.shipper.assister.R.id.history_hand_over)
        write(com.sellalia.shipper.assister.R.id.mInputEd, text)
        press(com.sellalia.shipper.assister.R.id.history_hand_over)
        check(idleUntil { shown(text) != null }) { "the chat did not load" }
    }

    /** Leaves the chat for the ticket list and gives the work id of the (player's only) ticket listed. */
    fun PlayGiftActivity.backToTicket(): Int {
        press(com.sellalia.shipper.assister.R.id.mNavBack)
        check(idleUntil { shownView<TextView>(com.sellalia.shipper.assister.R.id.orderNumTv) != null }) { "the ticket is not listed" }
        // orderNumTv holds the ticket number, such as W000007; keeping only its digits gives 7.
        return shownView<TextView>(com.sellalia.shipper.assister.R.id.orderNumTv)!!.text.toString().filter(Char::isDigit).toInt()
    }
}
