/*
 * Launches MainActivity against a TestBackend serving three channels, two with their own user
 * agent and one also with a referer, then checks the loaded state and the error paths. start only
 * builds the backend and stores it for stop; each test decides whether to mark a channel for
 * resume and when to launch. The tests cover the resumed channel and the headers sent for its
 * media, the fallback when nothing is resumed, and relaunches against a refused catalog, a wrong
 * signing key and a stopped server.
 */
package com.mellelia.aurastream.ui

import android.view.View
import com.mellelia.aurastream.TestBackend
import com.mellelia.aurastream.TestBackend.Companion.catalog
import com.mellelia.aurastream.TestBackend.Companion.channel
import com.mellelia.aurastream.TestBackend.Companion.runUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private var backend: TestBackend? = null

    private fun start(): TestBackend {
        val media = mapOf("a.wav" to TestBackend.wav(3000), "b.wav" to TestBackend.wav(3000), "r.wav" to TestBackend.wav(3000))
        return TestBackend(catalog(
            channel("ind_a", "Alpha", "INDONESIA", """{"streamUrl":"a.wav","userAgent":"UA-Alpha"}"""),
            channel("ind_b", "Beta", "INDONESIA", """{"streamUrl":"b.wav","userAgent":"UA-Beta","referer":"http://beta.example/"}"""),
            channel("rad_1", "Radio", "RADIO", """{"streamUrl":"r.wav"}"""),
        ), media).also { backend = it }
    }

    @After
    fun stop() {
        backend?.stop()
    }

    @Test
    fun thePlaylistLoadsAndTheLastChannelResumesWithItsOwnUserAgent() {
        val server = start()
        TestBackend.resume("ind_b")
        val activity = server.launch()
        assertTrue(runUntil { activity.binding.statusRow.text == "LIVE" })

        assertEquals("Beta", activity.currentChannel?.name)
        assertEquals(listOf("FAVORIT", "SEMUA", "INDONESIA", "RADIO"), activity.categoryItems.map { it.title })
        assertEquals("INDONESIA", activity.binding.tvCategoryTitle.text)
        assertEquals(listOf("Alpha", "Beta"), activity.channelAdapter.items.map { it.name })
        assertEquals(2, activity.drawerAdapter.itemCount)
        assertEquals("ind_b", activity.channelAdapter.selection)
        val media = server.requestsTo("/b.wav")
        // The backend's log of requests for /b.wav must carry Beta's user agent and referer on
        // every request, not only the first.
        assertTrue(media.isNotEmpty() && media.all { "ua=UA-Beta referer=http://beta.example/" in it })
    }

    @Test
    fun withoutARecentChannelOneOfTheCategoryIsPicked() {
        val activity = start().launch()
        assertTrue(runUntil { activity.binding.statusRow.text == "LIVE" })
        // With nothing to resume, the pick lands in INDONESIA, and either of its channels is
        // accepted.
        assertTrue(activity.currentChannel!!.id in setOf("ind_a", "ind_b"))
    }

    @Test
    fun aRefusedOrUnreachableCatalogShowsItsReasonWithRetryFocused() {
        val server = start()
        fun shownAfterLaunch(): String {
            // Every launch follows restartRepository, so each failure case starts from a fresh
            // repository. Each case waits up to 2000 ms for focus to reach the retry button.
            TestBackend.restartRepository()
            val activity = server.launch()
            assertTrue(runUntil { activity.binding.errorPanel.visibility == View.VISIBLE })
            assertTrue(runUntil(2000) { activity.binding.btnRetryStream.isFocused })
            assertEquals("OFFLINE", activity.binding.statusRow.text)
            return activity.binding.tvErrorMessage.text.toString()
        }
        // Status 429 on the catalog, a signer key that differs from the server's, and a stopped
        // server each produce their own message, identified by how it begins.
        server.server.catalogStatus = 429
        assertTrue(shownAfterLaunch().startsWith("Server sedang penuh"))
        System.setProperty("aurastream.signer.key", "not-the-servers-key")
        assertTrue(shownAfterLaunch().startsWith("Gagal verifikasi"))
        server.stop()
        assertTrue(shownAfterLaunch().startsWith("Gagal terhubung ke server playlist"))
    }
}
