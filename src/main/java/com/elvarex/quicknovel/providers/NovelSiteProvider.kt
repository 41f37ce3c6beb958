/*
 * Searches one configurable novel site over HTTP. It sends the query and turns the site's JSON
 * array of name and url objects into results.
 */
package com.elvarex.quicknovel.providers

import com.elvarex.quicknovel.MainAPI
import com.elvarex.quicknovel.SearchResponse
import com.elvarex.quicknovel.tachiyomi.AndroidPreferenceStore
import com.elvarex.quicknovel.ui.settings.novelSiteUrl
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/** Searches the novel site at the address that the settings hold. */
class NovelSiteProvider(private val preferences: AndroidPreferenceStore) : MainAPI() {
    override val name = "Novel Site"
    override val mainUrl get() = novelSiteUrl(preferences).get()

    override suspend fun search(query: String) = withContext(Dispatchers.IO) {
        // Read once, so the request and every result URL share one base even if the setting
        // changes meanwhile; a url of /novel/7 becomes the site address followed by that path.
        val site = mainUrl
        val found = JSONArray(URL("$site/search?q=${URLEncoder.encode(query, "UTF-8")}").readText())
        List(found.length()) {
            val novel = found.getJSONObject(it)
            SearchResponse(novel.getString("name"), site + novel.getString("url"), name)
        }
    }
}
