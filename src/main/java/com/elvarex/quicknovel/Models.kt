/*
 * Plain data shared across the app: search results, download links, release and download status,
 * and one download's progress snapshot with an optional ETA.
 */
package com.elvarex.quicknovel

data class SearchResponse(val name: String, val url: String, val apiName: String)

data class HeadMainPageResponse(val url: String, val list: List<SearchResponse>)

enum class ReleaseStatus { Ongoing, Completed }

data class DownloadLink(val url: String, val name: String)

data class DownloadExtractLink(val url: String, val name: String)

enum class DownloadState { IsDownloading, IsDone, IsFailed }

data class DownloadProgressState(
    val state: DownloadState,
    val progress: Long,
    val downloaded: Long,
    val total: Long,
    val lastUpdatedMs: Long,
    val etaMs: Long?,
)
