/*
 * Exercises top-up end to end under Robolectric. ReceiptPictures answers MediaStore image queries
 * with one generated PNG. TopUpTest opens the user centre's third tab, fills in the ChargeFragment
 * form, and checks what the server recorded and what the records table draws. The helpers must run
 * in order: topUpTab or openTopUp first, then form, then amount, accountType or customAmount on
 * that form. The table is read by drawing it onto a recording Canvas, and paging is driven by
 * pullUp and pullDown gestures on the EasyRefreshLayout.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bin.david.form.core.SmartTable
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.album.ui.AlbumFragment
import com.sellalia.shipper.assister.extra.easy_refresh_layout.EasyRefreshLayout
import com.sellalia.shipper.assister.funs.assem.bottom_bar.BottomBar
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.operate.play_gift.PlayGiftActivity
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The device's pictures as MediaStore answers the album: one receipt. */
class ReceiptPictures : ContentProvider() {
    /**
     * Returns true so Robolectric can register the provider for the MediaStore authority.
     */
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(projection).apply {
            // The picture is kept in the app's cache directory and written only once, as an 8x8
            // ARGB PNG, so repeated queries return the same path and size.
            val file = File(context!!.cacheDir, "receipt.png")
            if (!file.exists()) file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            // The values are keyed by MediaStore column name. A requested column with no entry
            // here gets null in the row.
            val row = mapOf(MediaStore.Images.Media.DATA to file.path, MediaStore.Images.Media.BUCKET_DISPLAY_NAME to "Camera",
                MediaStore.Images.Media.MIME_TYPE to "image/png", MediaStore.Images.Media.DATE_ADDED to 1L, MediaStore.Images.Media.SIZE to file.length())
            // Only the external images URI gets the row; any other URI gets an empty cursor. For
            // that URI, projection must not be null.
            if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) addRow(projection!!.map { row[it] })
        }
    /**
     * The provider is read-only: inserts give no URI, and deletes and updates report zero rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** Top-up: the application form (ChargeFragment) and the records table, from the user centre's top-up tab. */
class TopUpTest : JobTest() {

    /** The top-up tab of the user centre opened from the game, [name] logged in, its records loaded. */
    private fun topUpTab(name: String) = openTopUp(loggedInGame(name, "secret1"))

    /**
     * Enters the centre from the game and waits until the bar has more than two tabs, so that
     * index 2 exists. It then clicks the top-up tab.
     */
    private fun openTopUp(game: Activity): PlayGiftActivity {
        Shipper.userEvent().enterUserCenter(game)
        val centre = next(game, PlayGiftActivity::class.java)
        idleUntil { centre.view<BottomBar>(R.id.mBottomBar).childCount > 2 }
        // The request count is taken before the click, so only the load that the click causes
        // counts.
        val asked = server.requests("/kktranPayList")
        centre.view<BottomBar>(R.id.mBottomBar).getChildAt(2).performClick()
        // check throws IllegalStateException when idleUntil reports the condition never held.
        check(idleUntil { server.requests("/kktranPayList") > asked && centre.view<TextView>(R.id.main_apply_order).text == "Apply" })
        return centre
    }

    /** The application form opened from the top-up tab, its account types loaded, the description read. */
    private fun PlayGiftActivity.form(): ChargeFragment {
        click(R.id.main_apply_order)
        // A non-empty account text means the account types have loaded. The description popup is
        // then expected on screen and is dismissed with read_over.
        check(idleUntil { fragment(ChargeFragment::class.java)?.let { it.view != null && it.text(R.id.account).isNotEmpty() } == true }) { "no form" }
        val des = popup(ChargeFragmentDesPop::class.java)!!
        assertEquals("How to top up", des.findViewById<TextView>(R.id.mTitle).text.toString())
        des.findViewById<View>(R.id.read_over).performClick()
        return fragment(ChargeFragment::class.java)!!
    }

    private fun <F : Fragment> PlayGiftActivity.fragment(type: Class<F>): F? = find(supportFragmentManager, type)

    /**
     * Looks only among the direct children of android.R.id.content and returns the first child of
     * the given class, or null.
     */
    private fun <P : View> PlayGiftActivity.popup(type: Class<P>): P? =
        view<ViewGroup>(android.R.id.content).let { c -> (0 until c.childCount).map { c.getChildAt(it) }.filterIsInstance(type).firstOrNull() }

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /** The row at [position] of the list [id] in this fragment, laid out. */
    private fun Fragment.row(id: Int, position: Int, list: RecyclerView = requireView().findViewById(id)): View {
        // Scrolls first, because findViewHolderForAdapterPosition returns null for a position that
        // is not laid out. When a list is passed in, id is not used.
        list.scrollToPosition(position)
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun ChargeFragment.amount(position: Int) = row(R.id.mRecyclerView, position)

    private fun ChargeFragment.accountType(position: Int) = row(R.id.accountTypeList, position).performClick()

    /** The custom amount typed key by key into the amount popup, then confirmed. */
    private fun PlayGiftActivity.customAmount(form: ChargeFragment, position: Int, keys: String): EditText {
        // Tapping mCusLay on the row opens NumberInputPop. Each key is inserted at the cursor as a
        // separate edit, so the field's filter judges one character at a time, as typing would.
        form.amount(position).findViewById<View>(R.id.mCusLay).performClick()
        val input = popup(NumberInputPop::class.java)!!.findViewById<EditText>(R.id.mInput)
        keys.forEach { input.text.insert(input.selectionEnd, it.toString()) }
        return input
    }

    /** A second of the main looper and the stand-in at work. */
    private fun idleAWhile() = (System.currentTimeMillis() + 1000).let { end -> idleUntil { System.currentTimeMillis() > end } }

    /**
     * Toasts carry a custom TextView; a toast with any other view, or no toast at all, yields
     * null.
     */
    private fun latestToast(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    /** Toasts are throttled to one each two seconds of the wall clock: the next one shows. */
    private fun toastsAgain() = ToastView::class.java.getDeclaredField("mTime").apply { isAccessible = true }.setLong(null, 0)

    @Test
    fun anApplicationWithAReceiptIsSubmittedAndListed() {
        val centre = topUpTab("payer1")
        val form = centre.form()
        // the default account type, its first amount chosen
        assertEquals("0123456789", form.text(R.id.account))
        // The first amount of the default type is 4.00$, shown as 100000.00VND, which is 25000 VND
        // per dollar. 28.00$ becomes 700000.00VND at the same rate.
        assertEquals("4.00$", form.text(R.id.money))
        assertEquals("100000.00VND", form.text(R.id.to_money))
        // add_num on the first amount, together with a tap on the second amount, brings the total
        // to 28.00$.
        form.amount(0).findViewById<View>(R.id.add_num).performClick()
        form.amount(1).performClick()
        assertEquals("28.00$", form.text(R.id.money))
        assertEquals("700000.00VND", form.text(R.id.to_money))
        val submit = form.requireView().findViewById<View>(R.id.mHandOver)
        // Submit stays unselected until a receipt is attached.
        assertFalse(submit.isSelected)
        // a receipt from the album
        Robolectric.setupContentProvider(ReceiptPictures::class.java, MediaStore.AUTHORITY)
        // Grants both the older storage permissions and the newer media permissions, so no
        // permission prompt stops the album.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        // The picture slots are a RecyclerView inside the footer of the amounts adapter.
        val slots = form.mAdapter!!.footerLayout!!.findViewById<RecyclerView>(R.id.mImageLs)
        // Scrolling the amounts list to position 3 lays out the footer before its first slot is
        // tapped.
        form.row(R.id.mRecyclerView, 3)
        form.row(0, 0, slots).findViewById<View>(R.id.my_send_issue_pic).performClick()
        // The album has listed the receipt once albumChecked exists.
        check(idleUntil { centre.fragment(AlbumFragment::class.java)?.view?.findViewById<View>(R.id.albumChecked) != null }) { "the album shows no picture" }
        val album = centre.fragment(AlbumFragment::class.java)!!
        // Picks the picture and confirms it; the album fragment then removes itself.
        album.requireView().findViewById<View>(R.id.albumChecked).performClick()
        album.requireView().findViewById<View>(R.id.mCheckItemTextView).performClick()
        check(idleUntil { centre.fragment(AlbumFragment::class.java) == null })
        assertTrue(submit.isSelected)
        // submitted: the receipt uploaded, the form closed, the application listed
        toastsAgain()
        submit.performClick()
        // The failure message carries the last toast, which says why the form stayed open.
        check(idleUntil { centre.fragment(ChargeFragment::class.java) == null }) { "the form stayed: ${latestToast()}" }
        assertEquals("Sent", latestToast())
        // The server keeps submitted applications in order, so the last one is this one.
        val sent = server.topups().last()
        // pic must hold the uploaded receipt's path, and the assertion message shows its actual
        // value.
        assertTrue(sent["pic"]!!, sent["pic"]!!.contains("/kkfiles/"))
        assertEquals("700000.00VND", sent["coinMoney"])
        // The new order number must appear among the texts that the records table draws.
        check(idleUntil { centre.drawn().any { it.first == sent["orders_num"] } })
    }

    @Test
    fun nothingChosenIsRefusedAndEachAccountTypeKeepsItsChoice() {
        val form = topUpTab("payer2").form()
        // Tapping the default chosen amount deselects it, which leaves the money field empty.
        form.amount(0).performClick()
        assertEquals("", form.text(R.id.money))
        // The count is taken before the refused click, so the end of the test can show that no
        // application was sent.
        val asked = server.requests("/kkpayAddNew")
        toastsAgain()
        form.requireView().findViewById<View>(R.id.mHandOver).performClick()
        assertEquals("Please choose at least one amount", latestToast())
        // the other type, then back to the one with nothing chosen
        form.accountType(1)
        // Each account type keeps its own choice: type 1 keeps its 5.00$, and type 0 is still
        // empty after switching away and back.
        assertEquals("US-000111", form.text(R.id.account))
        assertEquals("5.00$", form.text(R.id.money))
        form.accountType(0)
        assertEquals("0123456789", form.text(R.id.account))
        assertEquals("", form.text(R.id.money))
        form.accountType(1)
        assertEquals("5.00$", form.text(R.id.money))
        // A second of idling gives any late request time to arrive before the count is compared.
        idleAWhile()
        assertEquals(asked, server.requests("/kkpayAddNew"))
    }

    @Test
    fun aCustomAmountIsConvertedAndReplacesTheFixedOnes() {
        val centre = topUpTab("payer3")
        val form = centre.form()
        // "250000.555." is typed key by key. The third decimal and the second dot are both
        // refused, which leaves 250000.55.
        val input = centre.customAmount(form, 2, "250000.555.")
        assertEquals("250000.55", input.text.toString())
        centre.view<View>(R.id.mSureTv).performClick()
        // 250000.55 VND at 25000 per dollar shows as 10.00$. On failure, the message gives the
        // money text that was reached.
        check(idleUntil { form.text(R.id.money) == "10.00$" }) { form.text(R.id.money) }
        assertEquals("250000.55VND", form.text(R.id.to_money))
        // The custom amount replaces the fixed ones: row 0 is deselected and row 2, the custom
        // row, is selected.
        assertFalse(form.amount(0).findViewById<View>(R.id.mItemPanel).isSelected)
        assertTrue(form.amount(2).findViewById<View>(R.id.mItemPanel).isSelected)
        form.requireView().findViewById<View>(R.id.mHandOver).performClick()
        check(idleUntil { centre.fragment(ChargeFragment::class.java) == null })
        assertEquals("250000.55VND", server.topups().last()["coinMoney"])
    }

    @Test
    fun aRefusedApplicationKeepsTheFormAndSaysWhy() {
        val centre = topUpTab("payer4")
        val form = centre.form()
        centre.customAmount(form, 2, "00")
        centre.view<View>(R.id.mSureTv).performClick()
        // Typing 00 leaves a zero amount, and either form of zero is accepted.
        check(idleUntil { form.text(R.id.to_money) == "0.0VND" || form.text(R.id.to_money) == "0.00VND" })
        // The count before submitting shows that the refused application was never stored.
        val count = server.topups().size
        toastsAgain()
        form.requireView().findViewById<View>(R.id.mHandOver).performClick()
        // The reason for the refusal comes back as a toast. The form stays open with its mContent
        // hidden.
        check(idleUntil { latestToast() == "Choose an amount" }) { "${latestToast()}" }
        assertEquals(View.GONE, form.mContent!!.visibility)
        assertEquals(form, centre.fragment(ChargeFragment::class.java))
        assertEquals(count, server.topups().size)
    }

    @Test
    fun theMoneyFieldReplacesASelectionAndRefusesASecondDot() {
        val centre = topUpTab("payer5")
        val input = centre.customAmount(centre.form(), 2, "123")
        // Selecting all three digits and typing 7 replaces them with 7.
        input.setSelection(0, 3)
        input.text.replace(0, 3, "7")
        assertEquals("7", input.text.toString())
        // The first .5 goes at the end and is taken. The second .5 would add another dot, so it is
        // dropped whole.
        input.text.insert(1, ".5")
        input.text.insert(3, ".5")
        assertEquals("7.5", input.text.toString())
    }

    /** The texts the records table draws, with their colours. */
    private fun PlayGiftActivity.drawn(): List<Pair<String, Int>> {
        // The table is measured at 2000 px wide with unbounded height, so every loaded row is laid
        // out and drawn into a bitmap. The overridden drawText records each string with its paint
        // colour.
        val table = view<SmartTable<*>>(R.id.table)
        table.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        table.layout(0, 0, table.measuredWidth, table.measuredHeight)
        val texts = mutableListOf<Pair<String, Int>>()
        // The height is at least 1 because Bitmap.createBitmap rejects a zero height.
        table.draw(object : Canvas(Bitmap.createBitmap(table.width, table.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                texts += text to paint.color
            }
        })
        // laid out again in its frame at the next pass
        table.requestLayout()
        return texts
    }

    private fun PlayGiftActivity.pullUp() = view<EasyRefreshLayout>(R.id.refreshLayout).dragUp()

    /**
     * A finger pulls down over the records from their top, 20 px a move; whether the pull started the
     * refresh. SwipeRefreshLayout tells its listener when its spinner's animation ends, which
     * Robolectric never reaches: the listener is told as it would be.
     */
    private fun PlayGiftActivity.pullDown(): Boolean {
        val layout = view<EasyRefreshLayout>(R.id.refreshLayout)
        // Every event shares one timestamp, and only y moves: from 50 to 650 in 30 steps of 20 px.
        val t = SystemClock.uptimeMillis()
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 50f, 0))
        (1..30).forEach { layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100f, 50f + it * 20, 0)) }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100f, 650f, 0))
        // Returns false when the layout never started refreshing.
        if (!layout.isRefreshing) return false
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        return true
    }

    @Test
    fun theRecordsPageOnUntilTheEndAndAgainAfterARefresh() {
        val game = loggedInGame("payer6", "secret1")
        // more rows than the records' view shows
        repeat(40) { "/kkpayAddNew".doPost(listOf("transfer_id" to "2", "pay_id" to "21:${it + 1}", "money" to null, "pic" to "")).responseString() }
        // The last 40 stored, reversed, are newest first, which is the order the table lists them
        // in.
        val mine = server.topups().takeLast(40).map { it["orders_num"]!! }.reversed()
        // Three records get Approved, Rejected and Cancelled; the rest stay Verifying.
        server.reviewTopup(mine[0], "2", "Approved")
        server.reviewTopup(mine[1], "3", "Rejected")
        server.reviewTopup(mine[2], "0", "Cancelled")
        val centre = openTopUp(game)
        // Keeps only the drawn texts that are this user's order numbers, in draw order, so headers
        // and statuses drop out.
        val orders = { centre.drawn().map { it.first }.filter { it in mine } }
        // The first page shows 10 records.
        assertEquals(mine.take(10), orders())
        val colour = { id: Int -> ContextCompat.getColor(centre, id) }
        // toMap keeps the last colour drawn for each text. Each status label must be drawn in its
        // own status colour.
        val drawn = centre.drawn().toMap()
        assertEquals(colour(R.color.shipper_store_exchange_on_verified), drawn["Approved"])
        assertEquals(colour(R.color.shipper_store_exchange_on_pass_out), drawn["Rejected"])
        assertEquals(colour(R.color.shipper_store_exchange_default), drawn["Cancelled"])
        assertEquals(colour(R.color.shipper_store_exchange_on_verifying), drawn["Verifying"])
        // every text reads on the table's background
        val background = (centre.view<View>(R.id.mTable).background as ColorDrawable).color
        drawn.forEach { (text, c) -> assertTrue(text, ColorUtils.calculateContrast(c, background) >= 3) }
        // load more until the end
        for (shown in listOf(20, 30, 40)) {
            centre.pullUp()
            check(idleUntil { orders() == mine.take(shown) })
        }
        val asked = server.requests("/kktranPayList")
        // With all 40 shown, one more pull asks once and gets nothing back. The next pull asks
        // nothing, so the count stays at asked + 1.
        centre.pullUp()
        idleAWhile()
        assertEquals(asked + 1, server.requests("/kktranPayList"))
        centre.pullUp()
        idleAWhile()
        assertEquals(asked + 1, server.requests("/kktranPayList"))
        // the pull up scrolled the table: a pull down takes it back to its top, the next refreshes and brings load-more back
        assertFalse(centre.pullDown())
        assertTrue(centre.pullDown())
        check(idleUntil { orders() == mine.take(10) })
        centre.pullUp()
        check(idleUntil { orders() == mine.take(20) })
        // asked + 3 counts the empty page, the refresh, and the second page after the refresh.
        assertEquals(asked + 3, server.requests("/kktranPayList"))
    }

    @Test
    fun aFailedLoadMoreIsTakenAgainAndAFailedRefreshStops() {
        val game = loggedInGame("payer7", "secret1")
        // Twenty records make two pages.
        repeat(20) { "/kkpayAddNew".doPost(listOf("transfer_id" to "2", "pay_id" to "21:${it + 1}", "money" to null, "pic" to "")).responseString() }
        val mine = server.topups().takeLast(20).map { it["orders_num"]!! }.reversed()
        val centre = openTopUp(game)
        val orders = { centre.drawn().map { it.first }.filter { it in mine } }
        val layout = centre.view<EasyRefreshLayout>(R.id.refreshLayout)
        // the stand-in out of reach: the second page fails, the records stay, the next pull brings it
        server.stop()
        toastsAgain()
        // Counting shown toasts lets any error toast count, whatever its text.
        val toasts = ShadowToast.shownToastCount()
        centre.pullUp()
        check(idleUntil { ShadowToast.shownToastCount() > toasts })
        // The failed page leaves the refresh layout visible, with the records kept.
        assertEquals(View.VISIBLE, layout.visibility)
        server.start()
        centre.pullUp()
        check(idleUntil { orders() == mine.take(20) }) { "${orders().size}" }
        // a failed refresh stops its spinner
        server.stop()
        // The first pull down may be spent scrolling the table back to its top, as in the previous
        // test, so a second pull is allowed.
        assertTrue(centre.pullDown() || centre.pullDown())
        // The spinner must stop once the failed refresh returns.
        check(idleUntil { !layout.isRefreshing })
        server.start()
    }
}
