/*
 * Small Compose helpers: a Material ripple, an 8 dp rounded clip and a landscape check.
 */
package com.elvarex.quicknovel.compose

import android.content.res.Configuration
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

/**
 * Draws the ripple only; the interactions must come from elsewhere, such as a clickable sharing
 * the same source.
 */
fun Modifier.ripple(interactionSource: MutableInteractionSource) =
    indication(interactionSource, androidx.compose.material3.ripple())

fun Modifier.rounded() = clip(RoundedCornerShape(8.dp))

@Composable
fun isLandscape() = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
