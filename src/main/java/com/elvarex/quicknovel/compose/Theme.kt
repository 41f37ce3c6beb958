/*
 * Sets up Material 3 theming from a mode string and an optional primary colour, and reads both
 * from the app's preferences. The object of the same name gives composables the current colour
 * scheme.
 */
package com.elvarex.quicknovel.compose

import android.content.Context
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import com.elvarex.quicknovel.tachiyomi.AndroidPreferenceStore

/** [themeMode] is "light", "dark" or "system"; [primaryColor] replaces the scheme's primary. */
@Composable
fun CloudStreamTheme(
    themeMode: String = "system",
    primaryColor: Color? = null,
    content: @Composable () -> Unit,
) {
    // Any mode other than dark or light, unknown strings included, follows the system setting.
    val dark = when (themeMode) {
        "dark" -> true
        "light" -> false
        else -> isSystemInDarkTheme()
    }
    val scheme = if (dark) darkColorScheme() else lightColorScheme()
    // Only primary is replaced; the rest stays the default light or dark scheme.
    MaterialTheme(colorScheme = primaryColor?.let { scheme.copy(primary = it) } ?: scheme) {
        Surface(content = content)
    }
}

object CloudStreamTheme {
    val colors: ColorScheme
        @Composable @ReadOnlyComposable get() = MaterialTheme.colorScheme
}

fun loadThemeMode(context: Context) = AndroidPreferenceStore(context).getString("theme_mode", "system").get()

/**
 * An empty stored string means no custom colour; anything else goes through parseColor, e.g.
 * "#3366FF".
 */
fun loadPrimaryColor(context: Context) = AndroidPreferenceStore(context).getString("primary_color", "").get()
    .takeIf { it.isNotEmpty() }?.let { Color(android.graphics.Color.parseColor(it)) }
