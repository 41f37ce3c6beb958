/*
 * Keeps a full chapter list together with its query-filtered view and the sorted form of that
 * view, so a screen can show chapters without redoing unchanged work. new builds both views from
 * scratch. search reuses the stored filtered and sorted lists when the query or sorting method is
 * unchanged, and recomputes only what a change invalidates. Filtering always comes before sorting,
 * so sorted only ever holds chapters that passed the current query.
 */
package com.elvarex.quicknovel.ui.common

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList

/** Holds all chapters together with the filtered and sorted views,
 * the query and sorting method are also preserved.
 */
data class ImmutableChapterList(
    private val data: PersistentList<ImmutableChapterData>,
    private val filtered: PersistentList<ImmutableChapterData> = persistentListOf(),
    val sorted: PersistentList<ImmutableChapterData> = persistentListOf(),
    val query: String = "",
    val sortingMethod: ChapterSortingMethodType = ChapterSortingMethodType.Default,
) {
    companion object {
        fun filterList(
            data: PersistentList<ImmutableChapterData>,
            query: String
        ): PersistentList<ImmutableChapterData> {
            // Queries shorter than two characters after trimming disable filtering, so " a "
            // returns every chapter; matchesQuery still receives the untrimmed query.
            if (query.trim().length < 2) return data

            // Removing every chapter that fails matchesQuery leaves only the matches, in their
            // original order.
            return data.removeAll { !it.matchesQuery(query) }
        }

        fun sortList(
            list: PersistentList<ImmutableChapterData>,
            method: ChapterSortingMethodType
        ): PersistentList<ImmutableChapterData> {

            return when (method) {
                // Default and Ascending both return the list in its source order without copying
                // it.
                ChapterSortingMethodType.Default -> list
                ChapterSortingMethodType.Ascending -> list
                // RevAscending is the source order reversed, turned into a new persistent list.
                ChapterSortingMethodType.RevAscending -> list.asReversed().toPersistentList()
                // sortedBy is stable, so chapters with equal names keep their relative order.
                ChapterSortingMethodType.Alphabetical -> list.sortedBy { it.name }
                    .toPersistentList()

                ChapterSortingMethodType.RevAlphabetical -> list.sortedByDescending { it.name }
                    .toPersistentList()
            }
        }

        fun new(
            items: PersistentList<ImmutableChapterData>,
            query: String,
            sortingMethod: ChapterSortingMethodType
        ): ImmutableChapterList {
            // Sorting works on the filtered result, so the sort only covers chapters that match
            // the query.
            val filteredList = filterList(items, query)
            val sortedList = sortList(filteredList, sortingMethod)

            return ImmutableChapterList(
                data = items,
                filtered = filteredList,
                sorted = sortedList,
                query = query,
                sortingMethod = sortingMethod
            )
        }
    }

    fun search(
        query: String = this.query,
        sortingMethod: ChapterSortingMethodType = this.sortingMethod
    ): ImmutableChapterList {
        // indicates if we have already previously filtered, so we don't have to recalculate
        val same = this.query == query

        // indicates if the sorting method is unchanged, so we may reuse the sorted list
        val methodSame = this.sortingMethod == sortingMethod

        val filteredList = if (same) {
            filtered
        } else {
            filterList(
                data,
                query
            )
        }

        // A new query yields a different filtered list, so the sorted list is rebuilt even when
        // the method is unchanged.
        val sortedList = if (methodSame && same) {
            sorted
        } else {
            sortList(
                filteredList,
                sortingMethod
            )
        }

        // copy keeps the original full data, so a later search can filter again from all chapters.
        return copy(
            filtered = filteredList,
            sorted = sortedList,
            query = query,
            sortingMethod = sortingMethod
        )
    }
}
