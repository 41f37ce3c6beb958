/*
 * JUnit rule that clears a cached factory before each test.
 */
package com.elvarex.quicknovel

import androidx.lifecycle.ViewModelProvider
import org.junit.rules.ExternalResource

/** AndroidViewModelFactory keeps the Application of the first test that made it; each test makes its own. */
class FreshViewModelFactory : ExternalResource() {
    /**
     * Nulls the private static _instance by reflection; calling set with a null receiver writes a
     * static field.
     */
    override fun before() = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .run { isAccessible = true; set(null, null) }
}
