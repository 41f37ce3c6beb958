/*
 * Shared, replaceable provider list read by search and home state.
 */
package com.elvarex.quicknovel.util

import com.elvarex.quicknovel.MainAPI

object Apis {
    /** The providers, registered when MainActivity starts. */
    var apis: List<MainAPI> = emptyList()
}
