/*
 * Converts HeadMainPageResponse into an immutable form that keeps its url and converts every
 * result through ImmutableSearchResponse.from, in the same order.
 */
package com.elvarex.quicknovel.ui.common

import com.elvarex.quicknovel.HeadMainPageResponse
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

data class ImmutableHeadMainPageResponse(
    val url: String,
    val list: ImmutableList<ImmutableSearchResponse>,
) {
    companion object {
        fun from(response: HeadMainPageResponse): ImmutableHeadMainPageResponse {
            return ImmutableHeadMainPageResponse(
                response.url,
                response.list.map { ImmutableSearchResponse.from(it) }.toImmutableList()
            )
        }
    }
}
