/*
 * Tests copying DocumentFile files and folders into a target folder as a flow of TransferEvent,
 * using real temporary folders. Each test builds a source tree and runs copyFileTo, copyFolderTo
 * or a list's copyTo. The TransferSpec resolver answers every Conflict and logs it in asked. The
 * test then compares the target's files and texts with the expected set.
 */
package com.daltano.storage

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.daltano.storage.transfer.Conflict
import com.daltano.storage.transfer.ConflictResolution
import com.daltano.storage.transfer.ConflictResolution.CREATE_NEW
import com.daltano.storage.transfer.ConflictResolution.MERGE
import com.daltano.storage.transfer.ConflictResolution.REPLACE
import com.daltano.storage.transfer.ConflictResolution.SKIP
import com.daltano.storage.transfer.TransferEvent
import com.daltano.storage.transfer.TransferSpec
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TransfersTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Every Conflict the resolver saw, in order; the looping tests remove each entry so the next
     * pass starts empty.
     */
    private val asked = mutableListOf<Conflict>()

    /** Makes [files] (path to text) under a new folder. */
    private fun tree(vararg files: Pair<String, String>) = tmp.newFolder().also { root ->
        for ((path, text) in files) File(root, path).apply { parentFile!!.mkdirs() }.writeText(text)
    }

    /**
     * Maps every file under root from its relative path to its text. It is a set, so order does
     * not matter and empty folders do not appear.
     */
    private fun contents(root: File) = root.walk().filter { it.isFile }.map { it.relativeTo(root).path to it.readText() }.toSet()
    private fun doc(file: File) = DocumentFile.fromFile(file)
    /**
     * Answers folders for a TargetFolder conflict and files for any other conflict; files defaults
     * to the same resolution.
     */
    private fun spec(folders: ConflictResolution, files: ConflictResolution = folders) =
        TransferSpec { asked += it; if (it is Conflict.TargetFolder) folders else files }

    private fun Flow<TransferEvent>.events() = runBlocking { toList() }
    /**
     * The cast throws if the flow ends with any event other than Completed.
     */
    private fun Flow<TransferEvent>.completed() = events().last() as TransferEvent.Completed

    @Test
    fun copiesAFileIntoAFolder() {
        val source = tree("book.epub" to "words")
        val target = tmp.newFolder()
        val events = doc(File(source, "book.epub")).copyFileTo(context, doc(target), spec(REPLACE)).events()
        // "words" is 5 characters, so the event just before Completed reports 5 of 5.
        assertEquals(TransferEvent.Progress(5, 5), events[events.size - 2])
        assertEquals("book.epub", (events.last() as TransferEvent.Completed).file.name)
        assertEquals(setOf("book.epub" to "words"), contents(target))
        assertEquals(emptyList<Conflict>(), asked)
    }

    @Test
    fun aFileOfThatNameIsSettledByTheResolver() {
        val source = doc(File(tree("book.epub" to "new"), "book.epub"))
        val expected = mapOf(
            REPLACE to setOf("book.epub" to "new"),
            SKIP to setOf("book.epub" to "old"),
            CREATE_NEW to setOf("book.epub" to "old", "book (1).epub" to "new"),
        )
        for ((resolution, files) in expected) {
            // A fresh target holding the old text is made for each resolution, so one case's
            // result never feeds the next; the source is reused.
            val target = tree("book.epub" to "old")
            val done = source.copyFileTo(context, doc(target), spec(resolution)).completed()
            assertEquals(files, contents(target))
            // Only SKIP counts a skipped file, because REPLACE and CREATE_NEW both write it.
            assertEquals(if (resolution == SKIP) 1 else 0, done.filesSkipped)
            assertEquals(Conflict.TargetFile::class, asked.removeLast()::class)
        }
    }

    @Test
    fun aMissingSourceFailsAndLeavesNothing() {
        val target = tmp.newFolder()
        assertThrows(FileNotFoundException::class.java) {
            // A name next to target that was never written, so opening the source fails.
            doc(File(target.parentFile, "none.epub")).copyFileTo(context, doc(target), spec(REPLACE)).events()
        }
        assertEquals(emptySet<Pair<String, String>>(), contents(target))
    }

    @Test
    fun copiesAFolderWithAllItHolds() {
        val source = tree("s/a.txt" to "a", "s/sub/b.txt" to "b")
        val target = tmp.newFolder()
        doc(File(source, "s")).copyFolderTo(context, doc(target), spec(REPLACE)).completed()
        assertEquals(setOf("s/a.txt" to "a", "s/sub/b.txt" to "b"), contents(target))
    }

    @Test
    fun anExistingFolderIsMergedReplacedSkippedOrKept() {
        val source = doc(File(tree("s/a.txt" to "new", "s/sub/b.txt" to "b"), "s"))
        val old = arrayOf("s/a.txt" to "old", "s/keep.txt" to "keep")
        val expected = mapOf(
            MERGE to setOf("s/a.txt" to "new", "s/sub/b.txt" to "b", "s/keep.txt" to "keep"),
            REPLACE to setOf("s/a.txt" to "new", "s/sub/b.txt" to "b"),
            SKIP to setOf(*old),
            CREATE_NEW to setOf(*old, "s (1)/a.txt" to "new", "s (1)/sub/b.txt" to "b"),
        )
        for ((resolution, files) in expected) {
            val target = tree(*old)
            source.copyFolderTo(context, doc(target), spec(resolution)).completed()
            assertEquals(files, contents(target))
            // Exactly one question per run, about s itself. Under MERGE the inner a.txt is
            // overwritten and sub is added with no further conflicts.
            assertEquals(Conflict.TargetFolder::class, asked.single()::class)
            assertEquals(true, (asked.removeLast() as Conflict.TargetFolder).canMerge)
        }
    }

    @Test
    fun copiesSeveralAskingAboutFoldersFirstAndCountingSkips() {
        val source = tree("x.txt" to "new", "d/a.txt" to "new", "y.txt" to "y")
        val target = tree("x.txt" to "old", "d/keep.txt" to "keep")
        val sources = listOf("x.txt", "d", "y.txt").map { doc(File(source, it)) }
        val done = sources.copyTo(context, doc(target), spec(folders = MERGE, files = SKIP)).completed()
        // Folder d is asked about before x.txt even though x.txt comes first in sources. y.txt has
        // no counterpart, so it raises no conflict.
        assertEquals(listOf("d", "x.txt"), asked.map { it.target.name })
        // x.txt under SKIP is the one skipped file, and it keeps its old text.
        assertEquals(1, done.filesSkipped)
        assertEquals(setOf("x.txt" to "old", "d/keep.txt" to "keep", "d/a.txt" to "new", "y.txt" to "y"), contents(target))
    }

    @Test
    fun listsAFolder() {
        val folder = doc(tree("a.epub" to "a", "b.epub" to "b")).toStorageFile(context)
        // listFiles is a flow, and first() takes its first emission as the listing.
        assertEquals(setOf("a.epub", "b.epub"), runBlocking { folder.listFiles().first() }.map { it.name }.toSet())
    }
}
