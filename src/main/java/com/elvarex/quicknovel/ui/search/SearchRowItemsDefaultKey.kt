/*
 * Default row key that ignores the item and always yields null.
 */
package com.elvarex.quicknovel.ui.search

private val SearchRowItemsDefaultKey: (Any?) -> Nothing? = { null }
