/*
 * Shows a dialog with one checkbox row per entry and keeps the ticked keys in local state until
 * the user accepts. Each tap yields a new persistent set, which triggers recomposition. Accept
 * passes the set to onConfirm without closing the dialog, so closing is the caller's job; the
 * reject button and dismissal outside only call onDismissRequest.
 */
package com.elvarex.quicknovel.compose

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.DialogProperties
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.PersistentSet

/** Ticks [items] (key to label), starting from [selectedItems]; accepting hands on the ticked keys. */
@Composable
fun MultiSelectDialog(
    title: String,
    properties: DialogProperties,
    items: ImmutableMap<String, String>,
    selectedItems: PersistentSet<String>,
    textAccept: String,
    textReject: String,
    onDismissRequest: () -> Unit,
    onConfirm: (Set<String>) -> Unit,
) {
    // Keyed on selectedItems, so a new starting set from the caller discards the user's
    // unconfirmed ticks.
    var selected by remember(selectedItems) { mutableStateOf(selectedItems) }
    AlertDialog(
        onDismissRequest = onDismissRequest,
        properties = properties,
        title = { Text(title) },
        text = {
            LazyColumn {
                // Rows follow the map's own iteration order.
                items(items.entries.toList()) { (key, label) ->
                    Row(
                        Modifier.fillMaxWidth().toggleable(key in selected) {
                            selected = if (it) selected.add(key) else selected.remove(key)
                        },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // With a null callback the box only shows the state and leaves taps to the
                        // row.
                        Checkbox(checked = key in selected, onCheckedChange = null)
                        Text(label)
                    }
                }
            }
        },
        confirmButton = { TextButton({ onConfirm(selected) }) { Text(textAccept) } },
        dismissButton = { TextButton(onDismissRequest) { Text(textReject) } },
    )
}
