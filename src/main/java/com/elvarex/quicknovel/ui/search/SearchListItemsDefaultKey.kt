/*
 * Default list key that ignores the item and always yields null.
 */
package com.elvarex.quicknovel.ui.search

private val SearchListItemsDefaultKey: (Any?) -> Nothing? = { null }
