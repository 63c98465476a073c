/*
 * Sends a ticket with a picture picked from the device album and checks that the picture is
 * uploaded once and listed in the chat as the ticket's file.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service

import com.sellalia.shipper.assister.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TicketPictureTest : ServicePages() {

    @Test
    fun aTicketCarriesAPictureFromTheAlbum() {
        mediaOnDevice()
        val centre = serviceCentre("pic1")
        centre.tap("Online service")
        centre.press(R.id.history_hand_over)
        centre.write(R.id.mInputEd, "Receipt attached")
        // The picture button opens the album before the ticket is sent.
        centre.press(R.id.my_send_issue_pic)
        centre.pickTheOnlyItem()
        centre.press(R.id.history_hand_over)
        // uploaded, then sent with the ticket: the chat lists it as the ticket's file
        assertTrue("the picture did not reach the ticket", idleUntil { centre.shown("File 1") != null })
        assertEquals(1, server.requests("/kkimagesUpload"))
    }
}
