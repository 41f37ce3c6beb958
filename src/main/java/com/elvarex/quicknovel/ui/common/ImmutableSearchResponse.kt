/*
 * UI copies of search results, a map of them by id, and the click action a result sends.
 */
package com.elvarex.quicknovel.ui.common

import com.elvarex.quicknovel.SearchResponse
import java.util.UUID
import kotlinx.collections.immutable.ImmutableMap

data class ImmutableSearchResponse(
    val name: String,
    val url: String,
    val apiName: String,
    /** Tells apart two results of the same name or url. */
    val randomUuid: String = UUID.randomUUID().toString(),
) {
    companion object {
        /**
         * Each call draws a new UUID, so two copies of one SearchResponse are never equal.
         */
        fun from(response: SearchResponse) = ImmutableSearchResponse(response.name, response.url, response.apiName)
    }
}

/** Results by id. */
data class ImmutableSearchList(val data: ImmutableMap<Int, ImmutableSearchResponse>)

sealed interface SearchResponseAction {
    data class Click(val card: ImmutableSearchResponse) : SearchResponseAction
}
