/*
 * Groups a loaded novel's related results, release status, chapters, counts and download links.
 * Every field may be null, and both link lists are var, so they can be reassigned after
 * construction.
 */
package com.elvarex.quicknovel.ui.common

import com.elvarex.quicknovel.DownloadExtractLink
import com.elvarex.quicknovel.DownloadLink
import com.elvarex.quicknovel.ReleaseStatus
import kotlinx.collections.immutable.PersistentList

data class ImmutableLoadData(
    val related: PersistentList<ImmutableSearchResponse>?,
    val status: ReleaseStatus?,
    val chapters: PersistentList<ImmutableChapterData>?,
    val views: Int?,
    val peopleVoted: Int?,
    var downloadLinks: PersistentList<DownloadLink>?,
    var downloadExtractLinks: PersistentList<DownloadExtractLink>?
)
