/*
 * Base for search providers: a display name, base URL, language (English unless overridden),
 * optional icon and background, and a suspending search.
 */
package com.elvarex.quicknovel

/** A novel site that the app can search. */
abstract class MainAPI {
    abstract val name: String
    abstract val mainUrl: String
    open val lang = "en"
    open val iconId: Int? = null
    open val iconBackgroundId = R.color.provider_icon_background

    abstract suspend fun search(query: String): List<SearchResponse>
}
