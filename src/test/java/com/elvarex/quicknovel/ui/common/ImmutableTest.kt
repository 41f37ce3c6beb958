/*
 * Checks the immutable UI wrappers against fixed inputs. A chapter list should filter its chapters
 * by a case-insensitive query and order them by each sorting method. It should hand back the same
 * sorted list when neither the query nor the method changes. A download state should turn its
 * counts into fractions and an action, and a main-page response should keep its url and item
 * order.
 */
package com.elvarex.quicknovel.ui.common

import com.elvarex.quicknovel.DownloadProgressState
import com.elvarex.quicknovel.DownloadState
import com.elvarex.quicknovel.HeadMainPageResponse
import com.elvarex.quicknovel.SearchResponse
import com.elvarex.quicknovel.ui.common.ChapterSortingMethodType.Alphabetical
import com.elvarex.quicknovel.ui.common.ChapterSortingMethodType.Ascending
import com.elvarex.quicknovel.ui.common.ChapterSortingMethodType.Default
import com.elvarex.quicknovel.ui.common.ChapterSortingMethodType.RevAlphabetical
import com.elvarex.quicknovel.ui.common.ChapterSortingMethodType.RevAscending
import kotlinx.collections.immutable.toPersistentList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ImmutableTest {
    /**
     * The names follow neither numeric nor alphabetical order, and "Interlude" has no number, so
     * most sorting methods give a different order; each url is the name with "/" in front.
     */
    private val chapters = listOf("2 Ash", "1 Garden", "Interlude", "3 Garden Gate").map { ImmutableChapterData(it, "/$it") }
        .toPersistentList()

    private fun ImmutableChapterList.names() = sorted.map { it.name }

    @Test
    fun chaptersAreFilteredByTheQueryAndFoundAgainByAWiderOne() {
        val list = ImmutableChapterList.new(chapters, "garden", Default)
        assertEquals(listOf("1 Garden", "3 Garden Gate"), list.names())
        // "GATE" in capitals still matches, so the query ignores case.
        val narrow = list.search("GATE")
        assertEquals(listOf("3 Garden Gate"), narrow.names())
        // Searching the narrowed list for "garden" brings back both Garden chapters, so a search
        // starts from all chapters rather than the previous result.
        assertEquals(listOf("1 Garden", "3 Garden Gate"), narrow.search("garden").names())
        // under two characters once trimmed, a query filters nothing
        assertEquals(chapters.map { it.name }, narrow.search("e ").names())
    }

    @Test
    fun chaptersAreSortedByEachMethod() {
        // Default and Ascending both keep the given order. Alphabetical compares whole strings, so
        // the numbered names come before "Interlude".
        val expected = mapOf(
            Default to listOf("2 Ash", "1 Garden", "Interlude", "3 Garden Gate"),
            Ascending to listOf("2 Ash", "1 Garden", "Interlude", "3 Garden Gate"),
            RevAscending to listOf("3 Garden Gate", "Interlude", "1 Garden", "2 Ash"),
            Alphabetical to listOf("1 Garden", "2 Ash", "3 Garden Gate", "Interlude"),
            RevAlphabetical to listOf("Interlude", "3 Garden Gate", "2 Ash", "1 Garden"),
        )
        // An empty query keeps all four chapters, so only the sorting method changes the result.
        val list = ImmutableChapterList.new(chapters, "", Default)
        for ((method, names) in expected) assertEquals(names, list.search(sortingMethod = method).names())
    }

    @Test
    fun theSameQueryAndMethodReuseTheSortedList() {
        val list = ImmutableChapterList.new(chapters, "garden", RevAlphabetical)
        // assertSame checks identity, not equality: an unchanged query and method must return the
        // very same sorted list object.
        assertSame(list.sorted, list.search("garden", RevAlphabetical).sorted)
        assertEquals(listOf("1 Garden", "3 Garden Gate"), list.search("garden", Alphabetical).names())
    }

    @Test
    fun aDownloadGivesItsFiguresAndAction() {
        // The expected fractions 0.25 and 0.5 come from the counts 50, 100 and 200; a running
        // download offers Cancel.
        val running = ImmutableDownloadState.from(DownloadProgressState(DownloadState.IsDownloading, 50, 100, 200, 7, null))
        assertEquals(0.25f, running.progressPercentage)
        assertEquals(0.5f, running.downloadPercentage)
        assertEquals(DownloadStateAction.Cancel, running.action)
        // All-zero counts must give 0 rather than the NaN a float division by zero would give.
        val empty = ImmutableDownloadState.from(DownloadProgressState(DownloadState.IsFailed, 0, 0, 0, 7, null))
        assertEquals(0f, empty.progressPercentage)
        assertEquals(DownloadStateAction.Delete, empty.action)
        // copy changes only the status, so the action follows status alone: done and failed give
        // Delete.
        assertEquals(DownloadStateAction.Delete, running.copy(status = DownloadState.IsDone).action)
    }

    @Test
    fun aMainPageResponseIsConvertedInOrder() {
        // B is given before A so a kept order can be told apart from a sorted one.
        val response = HeadMainPageResponse("http://site/top", listOf(SearchResponse("B", "/b", "Site"), SearchResponse("A", "/a", "Site")))
        val converted = ImmutableHeadMainPageResponse.from(response)
        assertEquals("http://site/top", converted.url)
        assertEquals(listOf("B" to "/b", "A" to "/a"), converted.list.map { it.name to it.url })
    }
}
