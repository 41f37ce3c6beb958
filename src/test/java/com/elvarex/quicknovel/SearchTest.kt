/*
 * Runs MainActivity against a small novel site served by a separate Java process on a free local
 * port, and points novelSiteUrl at it before each test. Tests type into the search bar and submit.
 * They then check rows and results by text, the progress bar, dropped failing providers, the
 * result dialog, and the intents that open pages, read from the Robolectric shadow of the
 * Application.
 */
package com.elvarex.quicknovel

import android.content.Intent
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elvarex.quicknovel.tachiyomi.AndroidPreferenceStore
import com.elvarex.quicknovel.ui.settings.novelSiteUrl
import com.elvarex.quicknovel.ui.settings.searchProvidersList
import com.elvarex.quicknovel.util.Apis
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SearchTest {
    @get:Rule(order = 0)
    val factory = FreshViewModelFactory()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()
    private val store get() = AndroidPreferenceStore(compose.activity)
    private lateinit var site: Process
    private lateinit var url: String

    @Before
    fun startSite() {
        // Port 0 lets the system pick a free port; the socket is closed at once so the site
        // process can bind it.
        val port = ServerSocket(0).use { it.localPort }
        // The paths are relative, so the test must run with the module folder as its working
        // directory.
        site = ProcessBuilder("java", "stubs/NovelSite.java", "$port", "stubs/novels.tsv").start()
        site.inputStream.bufferedReader().readLine() // it prints a line once it serves
        url = "http://127.0.0.1:$port"
        novelSiteUrl(store).set(url)
    }

    @After
    fun stopSite() = site.destroy()

    private fun search(query: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(query)
        // Submitting through the keyboard action is what starts a search here.
        compose.onNode(hasSetTextAction()).performImeAction()
    }

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Read from the Application's shadow because HomeViewModel starts pages from the Application
     * context.
     */
    private fun opened() = shadowOf(compose.activity.application).nextStartedActivity.let { it.action to it.dataString }

    @Test
    fun aProviderOpensItsSite() {
        compose.onNodeWithText("Novel Site").performClick()
        assertEquals(Intent.ACTION_VIEW to url, opened())
    }

    @Test
    fun aSearchShowsTheProviderRowAndClosesByButtonAndBack() {
        search("garden")
        waitFor("Garden of Ash")
        compose.onNodeWithText("The Clockwork Garden").assertExists()
        compose.onNodeWithText("Iron Crown").assertDoesNotExist()
        compose.onNodeWithContentDescription("Close search").performClick()
        compose.onNodeWithText("Garden of Ash").assertDoesNotExist()
        search("iron")
        waitFor("Iron Crown")
        // Back closes the search like the close button does: both the row and the close button
        // vanish.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Iron Crown").assertDoesNotExist()
        compose.onNodeWithContentDescription("Close search").assertDoesNotExist()
    }

    @Test
    fun anEmptyQuerySearchesNothing() {
        search(" ")
        // A blank query opens no search view, so no close button appears.
        compose.onNodeWithContentDescription("Close search").assertDoesNotExist()
    }

    @Test
    fun theProgressShowsWhileSearchingAndAFailingProviderIsLeftOut() {
        // Appended to the shared provider list at test time; its search always throws, so it must
        // never produce a row.
        Apis.apis += object : MainAPI() {
            override val name = "Broken"
            override val mainUrl = url
            override suspend fun search(query: String): List<SearchResponse> = error("down")
        }
        // The socket is bound but never accepts, so Novel Site's request hangs while the
        // indeterminate bar is checked. Closing the socket makes that request fail, leaving no
        // Novel Site row.
        ServerSocket(0).use { silent ->
            novelSiteUrl(store).set("http://127.0.0.1:${silent.localPort}")
            search("garden")
            compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
        }
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Search providers").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Novel Site").assertDoesNotExist()
        novelSiteUrl(store).set(url)
        search("garden")
        waitFor("Garden of Ash")
        compose.onNodeWithText("Novel Site").assertExists()
        compose.onNodeWithText("Broken").assertDoesNotExist()
    }

    @Test
    fun aRowOpensInADialogAndAResultOpensItsPage() {
        search("ash")
        waitFor("Garden of Ash")
        compose.onNodeWithText("Garden of Ash").performClick()
        assertEquals(Intent.ACTION_VIEW to "$url/novel/garden-of-ash", opened())
        // With a search open, clicking the provider name opens its row in the dialog instead of
        // the site.
        compose.onNodeWithText("Novel Site").performClick()
        // The list line and the dialog line both show the title; index 1 is the dialog's.
        compose.onAllNodesWithText("Garden of Ash").assertCountEquals(2)[1].performClick()
        assertEquals(Intent.ACTION_VIEW to "$url/novel/garden-of-ash", opened())
        compose.onNodeWithContentDescription("Close").performClick()
        compose.onAllNodesWithText("Garden of Ash").assertCountEquals(1)
    }

    @Test
    fun theProvidersDialogSavesOnOkAndKeepsOnCancel() {
        compose.onNodeWithContentDescription("Search providers").performClick()
        // Starts on because the default selection is every provider; OK stores the now empty set.
        compose.onNode(isToggleable()).assertIsOn().performClick()
        compose.onNodeWithText("OK").performClick()
        assertEquals(emptySet<String>(), searchProvidersList(store).get())
        search("garden")
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Search providers").fetchSemanticsNodes().isNotEmpty() }
        // With no provider selected, the search yields no rows.
        compose.onNodeWithText("Novel Site").assertDoesNotExist()
        compose.onNodeWithContentDescription("Search providers").performClick()
        compose.onNode(isToggleable()).assertIsOff().performClick()
        // Turning the provider back on and pressing Cancel leaves the stored set empty.
        compose.onNodeWithText("Cancel").performClick()
        assertEquals(emptySet<String>(), searchProvidersList(store).get())
    }
}
