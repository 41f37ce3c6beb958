/*
 * Reads two settings from AndroidPreferenceStore under fixed keys, each with a default used until
 * a value is stored.
 */
package com.elvarex.quicknovel.ui.settings

import com.elvarex.quicknovel.tachiyomi.AndroidPreferenceStore
import com.elvarex.quicknovel.util.Apis

/** The providers that a search asks; all of them until the user picks. */
fun searchProvidersList(store: AndroidPreferenceStore) =
    store.getStringSet("search_providers", Apis.apis.map { it.name }.toSet())

fun novelSiteUrl(store: AndroidPreferenceStore) = store.getString("novel_site_url", "http://localhost:8080")
