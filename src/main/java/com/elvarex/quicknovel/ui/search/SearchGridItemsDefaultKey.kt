/*
 * Default grid key that ignores the item and always returns null.
 */
package com.elvarex.quicknovel.ui.search

private val SearchGridItemsDefaultKey: (Any?) -> Nothing? = { null }
