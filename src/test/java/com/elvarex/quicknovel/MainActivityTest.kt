/*
 * Checks that MainActivity starts with the Novel Site provider showing and that the Downloads tab
 * opens a screen with a Rows tab.
 */
package com.elvarex.quicknovel

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsBothTabs() {
        compose.onNodeWithText("Novel Site").assertExists()
        compose.onNodeWithText("Downloads").performClick()
        compose.onNodeWithText("Rows").assertExists()
    }
}
