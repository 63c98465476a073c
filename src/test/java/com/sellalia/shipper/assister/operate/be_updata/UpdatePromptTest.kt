/*
 * Checks the update prompt the SDK shows over the game. The test server's release sets the version
 * number, whether the update is forced and the download link. showDialog adds a ConfirmPopupView
 * to the game's content view. The helpers find the last such popup and its buttons by their text.
 * After each test the release goes back to version 0, force 0.
 */
package com.sellalia.shipper.assister.operate.be_updata

import android.app.Activity
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lxj.xpopup.impl.ConfirmPopupView
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.shipper.Shipper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class UpdatePromptTest : JobTest() {
    /**
     * This is the latest popup in the content frame, or null once it has been dismissed and
     * removed.
     */
    private fun prompt(game: Activity): ConfirmPopupView? =
        game.findViewById<ViewGroup>(android.R.id.content).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }
            .filterIsInstance<ConfirmPopupView>().lastOrNull()

    /**
     * Depth-first search for a TextView whose whole text equals [text]. The message is a TextView
     * too, so it can be found the same way.
     */
    private fun View.button(text: String): TextView? = when (this) {
        is TextView -> takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).button(text) }
        else -> null
    }

    private fun release(version: Int, force: Int) {
        // version is what the tests vary against the game's own version: 2 brings a prompt and 1
        // does not. force 1 makes the prompt impossible to dismiss.
        server.release = mapOf("version" to version, "edition" to "1.2.0", "force" to force, "download" to "${server.baseUrl()}/game.apk")
    }

    @After
    fun noRelease() = release(0, 0)

    @Test
    fun aNewerVersionIsOfferedAndConfirmOpensTheDownload() {
        release(2, 0)
        val game = loggedInGame()
        Shipper.updateEvent().showDialog()
        val popup = prompt(game)!!
        assertNotNull(popup.button("Current version: 1.0.0\nNew version: 1.2.0\nUpdate now?"))
        popup.button(game.getString(R.string.shipper_str_immediately_update))!!.performClick()
        // Confirming starts an activity whose data is the download URL.
        assertEquals(Uri.parse("${server.baseUrl()}/game.apk"), shadowOf(game).nextStartedActivity.data)
        Shipper.updateEvent().showDialog()
        prompt(game)!!.button(game.getString(R.string.shipper_str_not_update))!!.performClick()
        // Declining removes the popup from the content view.
        assertNull(prompt(game))
    }

    @Test
    fun aForcedUpdateCannotBeDismissed() {
        release(2, 1)
        val game = loggedInGame()
        Shipper.updateEvent().showDialog()
        val popup = prompt(game)!!
        assertNull(popup.button(game.getString(R.string.shipper_str_not_update)))
        // Back is sent to the popup itself, and a forced prompt stays up.
        popup.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(popup.isShow)
        assertNotNull(prompt(game))
    }

    @Test
    fun noPromptUnlessTheVersionIsNewer() {
        release(1, 0)
        val game = loggedInGame()
        Shipper.updateEvent().showDialog()
        assertNull(prompt(game))
    }
}
