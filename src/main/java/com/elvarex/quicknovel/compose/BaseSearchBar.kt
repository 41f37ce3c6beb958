/*
 * Puts a search field inside a Material top app bar, with a content slot beneath it. The text
 * lives in the bar itself and is saved across recreation. Every edit is reported through
 * onQueryChange, and the keyboard's search key reports the current text through onSearch.
 */
package com.elvarex.quicknovel.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.elvarex.quicknovel.R

/** A search field in a top bar: [leadingIcon] before the text, [trailingIcon] after it, [content] below. */
@Composable
fun BaseSearchBar(
    searchBarScrollBehavior: TopAppBarScrollBehavior,
    onQueryChange: (String) -> Unit,
    onSearch: (String) -> Unit,
    trailingIcon: @Composable () -> Unit,
    leadingIcon: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    // Held here rather than by the caller, so the caller cannot set or clear the text; it only
    // hears about changes.
    var query by rememberSaveable { mutableStateOf("") }
    Column {
        // The scroll behavior affects the bar only if the caller also connects it to the content
        // that scrolls.
        TopAppBar(
            title = {
                TextField(
                    value = query,
                    onValueChange = {
                        query = it
                        onQueryChange(it)
                    },
                    modifier = Modifier.fillMaxWidth().padding(end = 8.dp),
                    placeholder = { Text(stringResource(R.string.search)) },
                    leadingIcon = leadingIcon,
                    trailingIcon = trailingIcon,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { onSearch(query) }),
                )
            },
            scrollBehavior = searchBarScrollBehavior,
        )
        // Comes after the bar in the column, so the content starts below it.
        content()
    }
}
