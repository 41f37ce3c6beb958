package com.elvarex.quicknovel.ui.common

// Default key selector: items get no explicit key
object SearchListRowNullKey : Function1<Any?, Nothing?> {
    /**
     * A null key makes the lazy grid key each item by position.
     */
    override fun invoke(item: Any?): Nothing? =
        null
}
