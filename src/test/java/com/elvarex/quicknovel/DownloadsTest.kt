/*
 * Drives the real MainActivity under Robolectric through the downloads screen: listing, search,
 * sort, pull-to-refresh, import and delete. Files are written straight into filesDir/Epub before
 * the Downloads tab opens. Imports come from the Documents provider under test.documents, whose
 * reads wait on the shared gate latch, so a test can see rows while an import is still running.
 */
package com.elvarex.quicknovel

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elvarex.quicknovel.ui.download.DownloadViewModel2
import java.io.File
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class DownloadsTest {
    /** Documents named by their path, held back until [gate] opens. */
    class Documents : ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers one row with each requested column: SIZE gets the length of the document text,
         * and any other column gets the last path segment as the name.
         */
        override fun query(uri: Uri, columns: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(columns).apply {
                addRow(columns!!.map { if (it == OpenableColumns.SIZE) text(uri).length else uri.lastPathSegment })
            }

        /**
         * Blocks until gate opens, then writes the text to a cache file named after the path and
         * hands it out read only.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            gate.await()
            val file = File(context!!.cacheDir, uri.lastPathSegment!!).apply { writeText(text(uri)) }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        }

        override fun getType(uri: Uri) = "application/epub+zip"
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Order 0 resets the view model factory before order 1 launches the activity, so this test's
     * view models get this test's Application.
     */
    @get:Rule(order = 0)
    val factory = FreshViewModelFactory()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()
    private val folder get() = File(compose.activity.filesDir, "Epub").apply { mkdirs() }

    private fun open(vararg names: String) {
        // Later arguments get later times: i = 0 gives 1,000,000 ms and i = 1 gives 2,000,000 ms,
        // so the last name given is the newest.
        names.forEachIndexed { i, name -> File(folder, name).apply { writeText(name) }.setLastModified(1_000_000L * (i + 1)) }
        compose.onNodeWithText("Downloads").performClick()
    }

    /**
     * Returns the given names sorted by on-screen height, which is their top-to-bottom order.
     */
    private fun rows(vararg names: String) = names.sortedBy { compose.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }

    private fun waitFor(text: String, count: Int) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().size == count }

    private fun pick(menu: String, vararg names: String) {
        compose.onNodeWithContentDescription("Import EPUB").performClick()
        compose.onNodeWithText(menu).performClick()
        val uris = names.map { Uri.parse("content://test.documents/$it") }
        // The first URI is set as data and all of them as clip data, so the same result fits a
        // single pick or a multiple pick.
        val picked = Intent().setData(uris[0]).apply { clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } } }
        // Robolectric records the picker launch, and receiveResult hands the picked intent back to
        // it as RESULT_OK.
        shadowOf(compose.activity).run { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, picked) }
    }

    @Test
    fun listsTheFolderInRowsAndBoxes() {
        open("b.epub", "a.epub")
        assertEquals(listOf("a.epub", "b.epub"), rows("b.epub", "a.epub"))
        compose.onAllNodesWithText("Delete").assertCountEquals(2)
        compose.onNodeWithText("Boxes").performClick()
        compose.onNodeWithText("Delete").assertDoesNotExist()
        compose.onNodeWithText("a.epub").assertExists()
        // Page 1 is Boxes, and the view model's page follows the pager.
        assertEquals(1, ViewModelProvider(compose.activity)[DownloadViewModel2::class.java].state.value.currentPage)
    }

    @Test
    fun searchesAndSorts() {
        open("b.epub", "c.epub", "a.epub")
        compose.onNode(hasSetTextAction()).performTextReplacement("B.")
        compose.onNodeWithText("a.epub").assertDoesNotExist()
        compose.onNodeWithText("b.epub").assertExists()
        compose.onNode(hasSetTextAction()).performTextReplacement("")
        // From open(b, c, a), a has the latest time and b the earliest, so newest first is a, c,
        // b.
        val orders = mapOf("Name (Z-A)" to listOf("c.epub", "b.epub", "a.epub"), "Newest first" to listOf("a.epub", "c.epub", "b.epub"))
        for ((order, names) in orders) {
            compose.onNodeWithContentDescription("Sort by").performClick()
            compose.onNodeWithText(order).performClick()
            assertEquals(names, rows("a.epub", "b.epub", "c.epub"))
        }
    }

    @Test
    fun pullingDownListsTheFolderAgain() {
        open("a.epub")
        waitFor("a.epub", 1)
        File(folder, "new.epub").writeText("new")
        // Drags 1000 px down from the row's top to pull the list into a refresh.
        compose.onNodeWithText("a.epub").performTouchInput { swipeDown(endY = top + 1000f) }
        waitFor("new.epub", 1)
        compose.mainClock.advanceTimeBy(500)
        // a pull while the refreshing flag is still set would list nothing
        File(folder, "newer.epub").writeText("newer")
        compose.onNodeWithText("a.epub").performTouchInput { swipeDown(endY = top + 1000f) }
        waitFor("newer.epub", 1)
    }

    @Test
    fun importsSeveralReplacingANameAlreadyThereAndDeletes() {
        // A closed gate holds both imports inside openFile, so their rows stay in the Cancel state
        // until countDown.
        gate = CountDownLatch(1)
        Robolectric.setupContentProvider(Documents::class.java, "test.documents")
        open("a.epub")
        pick("Import EPUBs", "a.epub", "n.epub")
        // The listed a.epub and its import make one row, plus one for n.epub, so two Cancel
        // buttons show.
        waitFor("Cancel", 2)
        gate.countDown()
        waitFor("Delete", 2)
        // Each imported file holds its URI string, which is the provider's text, so the old
        // content of a.epub was replaced.
        assertEquals(listOf("content://test.documents/a.epub", "content://test.documents/n.epub"), listOf("a.epub", "n.epub").map { File(folder, it).readText() })
        compose.onAllNodesWithText("Delete")[0].performClick()
        waitFor("Delete", 1)
        assertFalse(File(folder, "a.epub").exists())
    }

    @Test
    fun cancellingAnImportRemovesThePart() {
        gate = CountDownLatch(1)
        Robolectric.setupContentProvider(Documents::class.java, "test.documents")
        open()
        pick("Import EPUB", "x.epub")
        waitFor("x.epub", 1)
        compose.onNodeWithText("Cancel").performClick()
        gate.countDown()
        waitFor("x.epub", 0)
        assertEquals(emptyList<String>(), folder.list()!!.toList())
    }

    companion object {
        /**
         * Static because Robolectric creates the provider itself; a count of 0 lets tests that
         * never set it read at once.
         */
        var gate = CountDownLatch(0)
        fun text(uri: Uri) = uri.toString()
    }
}
