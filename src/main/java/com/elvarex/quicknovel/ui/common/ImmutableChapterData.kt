/*
 * A chapter's name and link, with case-insensitive name search; an empty query matches every
 * chapter.
 */
package com.elvarex.quicknovel.ui.common

data class ImmutableChapterData(val name: String, val url: String) {
    fun matchesQuery(query: String) = name.contains(query, ignoreCase = true)
}

enum class ChapterSortingMethodType { Default, Ascending, RevAscending, Alphabetical, RevAlphabetical }
