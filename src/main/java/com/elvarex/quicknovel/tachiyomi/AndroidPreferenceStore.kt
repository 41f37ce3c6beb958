/*
 * Wraps one SharedPreferences file in typed Preference handles that touch the file only when
 * called.
 */
package com.elvarex.quicknovel.tachiyomi

import android.content.Context

/** The app's preferences, each read and written through a [Preference]. */
class AndroidPreferenceStore(context: Context) {
    /**
     * Uses the same file name that the default shared preferences use.
     */
    private val preferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    /**
     * Each get reads the value stored now; set saves with apply, which updates memory at once and
     * writes to disk in the background.
     */
    fun getString(key: String, defaultValue: String) =
        Preference({ preferences.getString(key, defaultValue)!! }) { preferences.edit().putString(key, it).apply() }

    fun getStringSet(key: String, defaultValue: Set<String>) =
        Preference({ preferences.getStringSet(key, defaultValue)!! }) { preferences.edit().putStringSet(key, it).apply() }
}

class Preference<T>(private val read: () -> T, private val write: (T) -> Unit) {
    fun get() = read()
    fun set(value: T) = write(value)
}
