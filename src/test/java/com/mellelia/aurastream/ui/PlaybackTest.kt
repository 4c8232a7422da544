/*
 * Tests the activity's playback against TestBackend. Each test builds a catalog of channels, each
 * with a JSON play payload and WAV files. It then launches the activity and steps the main looper
 * with runUntil or runFor until the status row, error panel, retry count or current channel
 * reaches the state it checks. It also checks which requests the backend logged and in what order.
 * A loopback server from hangingUrl stands in for a stream that never answers. After each test,
 * stop shuts down the backend, that server and every connection it is still holding.
 */
package com.mellelia.aurastream.ui

import android.os.SystemClock
import android.view.View
import com.mellelia.aurastream.TestBackend
import com.mellelia.aurastream.TestBackend.Companion.catalog
import com.mellelia.aurastream.TestBackend.Companion.channel
import com.mellelia.aurastream.TestBackend.Companion.runFor
import com.mellelia.aurastream.TestBackend.Companion.runUntil
import com.mellelia.aurastream.TestBackend.Companion.wav
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import androidx.core.widget.doAfterTextChanged
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    /**
     * Set by start so stop can shut it down; timeoutOf stops the previous backend before start
     * replaces it.
     */
    private var backend: TestBackend? = null
    /**
     * Connections the hanging server accepted; they stay open unanswered so the player keeps
     * waiting, and stop closes them.
     */
    private val held = mutableListOf<Socket>()
    private var hanging: ServerSocket? = null

    /**
     * Shuts the backend first, then the listening socket, which ends the accept loop, then the
     * held client connections.
     */
    @After
    fun stop() {
        backend?.stop()
        hanging?.close()
        held.forEach { it.close() }
    }

    /**
     * Builds a backend from the catalog of the given channels plus the files it serves, and
     * records it for stop.
     */
    private fun start(vararg channels: String, files: Map<String, ByteArray> = emptyMap()) =
        TestBackend(catalog(*channels), files).also { backend = it }

    /**
     * Tests call this before launch to name the channel the app opens with; the automatic-pick
     * test leaves it out.
     */
    private fun resume(id: String) = TestBackend.resume(id)

    /**
     * A server on 127.0.0.1 that answers its first request with a WAV, if given one, and never
     * answers the others.
     */
    private fun hangingUrl(firstAnswer: ByteArray? = null): String {
        // Port 0 takes a free port, and binding to the loopback address keeps the server local;
        // the backlog is 50.
        val socket = ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress()).also { hanging = it }
        // Daemon threads keep this loop from holding up the test JVM; closing the socket makes
        // accept throw, runCatching turns that into null, and the loop breaks.
        thread(isDaemon = true) {
            var answer = firstAnswer
            while (!socket.isClosed) {
                val client = runCatching { socket.accept() }.getOrNull() ?: break
                synchronized(held) { held += client }
                // Once the single answer is spent, every later connection is kept and ignored, so
                // that request never completes.
                val body = answer ?: continue
                answer = null
                thread(isDaemon = true) {
                    // Reads one chunk of the request without parsing it; the path in the URL makes
                    // no difference to the reply.
                    client.getInputStream().read(ByteArray(4096))
                    client.getOutputStream().apply {
                        // Content-Length and Connection: close mark where the body ends, so the
                        // player sees a complete file of that length.
                        write("HTTP/1.1 200 OK\r\nContent-Type: audio/wav\r\nContent-Length: ${body.size}\r\nConnection: close\r\n\r\n".toByteArray())
                        write(body)
                        flush()
                    }
                    client.close()
                }
            }
        }
        return "http://127.0.0.1:${socket.localPort}/live.wav"
    }

    @Test
    fun aChannelConnectsThenPlaysWithItsHeaders() {
        val server = start(
            channel("ind_a", "Alpha", "INDONESIA", """{"streamUrl":"a.wav","userAgent":"UA-A","referer":"http://a.example/"}"""),
            files = mapOf("a.wav" to wav(20_000)))
        resume("ind_a")
        // With settleMillis 0, launch returns before the status changes, so the first recorded
        // text is the status at launch.
        val activity = server.launch(settleMillis = 0)
        val shown = mutableListOf(activity.binding.statusRow.text.toString())
        activity.binding.statusRow.doAfterTextChanged { shown += it.toString() }
        assertTrue(runUntil { activity.binding.statusRow.text.toString() == "LIVE" })
        // Empty texts are dropped and repeats collapsed, so the status must show connecting and
        // then LIVE, with nothing else in between.
        assertEquals(listOf("MENGHUBUNGKAN", "LIVE"), shown.filter { it.isNotEmpty() }.distinct())
        // Every logged request for the stream carries the channel's user agent and referer.
        assertTrue(server.requestsTo("/a.wav").all { "ua=UA-A referer=http://a.example/" in it })
    }

    @Test
    fun anEmbeddedPayloadPlaysWithoutThePlayEndpoint() {
        val server = start(
            channel("ind_e", "Embedded", "INDONESIA", """{"streamUrl":"e.wav"}""", ""","embedded":true"""),
            files = mapOf("e.wav" to wav(5000)))
        val activity = server.launch()
        assertTrue(runUntil { activity.binding.statusRow.text == "LIVE" })
        assertTrue(server.requestsTo("/api/v1/channels/ind_e/play").isEmpty())
        assertTrue(server.requestsTo("/e.wav").isNotEmpty())
    }

    @Test
    fun aStreamThatNeverStartsTriesItsSourcesThenItsBackupThenShowsTheReason() {
        val server = start(
            channel("ind_x", "Xtra", "INDONESIA", """{"streamUrl":"gone.wav","fallbacks":[{"url":"gone-too.wav"}]}"""),
            channel("ind_x2", "Xtra 2", "INDONESIA", """{"streamUrl":"also-gone.wav"}"""),
            channel("rad_1", "Radio", "RADIO", """{"streamUrl":"r.wav"}"""),
            files = mapOf("r.wav" to wav(5000)))
        resume("ind_x")
        val activity = server.launch()
        assertTrue(runUntil(20_000) { activity.binding.errorPanel.visibility == View.VISIBLE })
        assertEquals("Gagal terhubung ke server, tautan siaran tidak ditemukan", activity.binding.tvErrorMessage.text)
        // The second word of each logged request line is its path; distinct collapses retries to
        // the order in which each URL was first tried.
        val order = server.requests.map { it.split(' ')[1] }.filter { it.endsWith(".wav") || it.endsWith("/play") }.distinct()
        // After the stream and its fallback fail, the app moves to the other INDONESIA channel;
        // r.wav of the RADIO channel is never requested.
        assertEquals(listOf("/api/v1/channels/ind_x/play", "/gone.wav", "/gone-too.wav", "/api/v1/channels/ind_x2/play", "/also-gone.wav"), order)
    }

    @Test
    fun anAutomaticPickThatFailsJumpsToAnotherChannel() {
        // Without a resumed channel the app picks one itself; once gone.wav fails, it must land on
        // one of the five radios.
        val radios = (1..5).map { channel("rad_$it", "Radio $it", "RADIO", """{"streamUrl":"r.wav"}""") }
        val server = start(channel("ind_x", "Xtra", "INDONESIA", """{"streamUrl":"gone.wav"}"""), *radios.toTypedArray(),
            files = mapOf("r.wav" to wav(5000)))
        val activity = server.launch()
        assertTrue(runUntil(20_000) { activity.binding.statusRow.text == "LIVE" })
        assertTrue(activity.currentChannel!!.id.startsWith("rad_"))
        assertTrue(server.requestsTo("/gone.wav").isNotEmpty())
    }

    @Test
    fun aStreamThatFailsAfterPlayingReconnectsThreeTimesRestartsOnceThenFallsBack() {
        val server = start(
            channel("ind_a", "Alpha", "INDONESIA", """{"streamUrl":"short.wav","fallbacks":[{"url":"long.wav"}]}"""),
            files = mapOf("short.wav" to wav(1000), "long.wav" to wav(25_000)))
        resume("ind_a")
        val activity = server.launch()
        // Each time retryCount rises between steps, the current uptime is recorded, so the gaps
        // between reconnects can be measured.
        val reconnects = mutableListOf<Long>()
        var last = 0
        assertTrue(runUntil(30_000) {
            if (activity.retryCount > last) reconnects += SystemClock.uptimeMillis()
            last = activity.retryCount
            // The loop ends once the channel's stream URL has moved to the 25-second fallback.
            activity.currentChannel?.streamUrl?.endsWith("long.wav") == true
        })
        assertEquals(3, reconnects.size)
        // Each reconnect waits 1 s, then the 1 s stream plays again before it ends.
        assertTrue(reconnects.zipWithNext { a, b -> b - a }.all { it in 1900..2600 })
        // Once restarted, a further failure goes to the fallback: short.wav was opened 3 + 1 + 1 times.
        assertEquals(5, server.requestsTo("/short.wav").size)
        assertTrue(runUntil { activity.binding.statusRow.text == "LIVE" })
    }

    @Test
    fun aStreamThatPlayedTwentySecondsGetsAFreshBudget() {
        val server = start(channel("ind_a", "Alpha", "INDONESIA", """{"streamUrl":"a.wav"}"""), files = mapOf("a.wav" to wav(30_000)))
        resume("ind_a")
        val activity = server.launch()
        assertTrue(runUntil { activity.binding.statusRow.text == "LIVE" })
        // 21 s pass (paused, so nothing else happens), and its reconnects and its restart are used
        // up when it fails.
        activity.player!!.playWhenReady = false
        // idleFor advances the looper clock 21 s; because the player is paused, no failure or
        // reconnect fires meanwhile.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21))
        // The reconnect budget is forced to exhausted, so only the 20-second reset can explain the
        // result below.
        activity.retryCount = 3
        activity.hasGivenUp = true
        activity.onPlaybackError(activity.currentChannel!!, "Siaran terhenti dari server")
        assertEquals("MENYAMBUNG ULANG", activity.binding.statusRow.text.toString())
        // The budget is reset and this failure counts as the first reconnect: retryCount 1, and
        // the give-up flag is cleared.
        assertEquals(1, activity.retryCount)
        assertFalse(activity.hasGivenUp)
    }

    @Test
    fun aChannelThatNeverAnswersTimesOut() {
        fun timeoutOf(play: String): Long {
            backend?.stop()
            val server = start(channel("ind_h", "Hanging", "INDONESIA", play), files = mapOf("b.wav" to wav(5000)))
            // Each run starts from a fresh backend and repository, so the second measurement is
            // not affected by the first.
            TestBackend.restartRepository()
            resume("ind_h")
            val activity = server.launch()
            val begun = SystemClock.uptimeMillis()
            // The backup can answer within the step that shows SUMBER CADANGAN, so LIVE counts too;
            // the clock is the host's, so a busy machine may take longer in real time.
            assertTrue(runUntil(60_000) { activity.binding.errorPanel.visibility == View.VISIBLE || activity.binding.statusRow.text.toString() in setOf("SUMBER CADANGAN", "LIVE") })
            if (activity.binding.errorPanel.visibility == View.VISIBLE) {
                assertEquals("Gagal terhubung ke server siaran (waktu habis)", activity.binding.tvErrorMessage.text)
            }
            return SystemClock.uptimeMillis() - begun
        }
        // With a fallback the hanging stream is abandoned after about 9–10.5 s; without one, the
        // error appears after about 13–14.5 s.
        assertTrue(timeoutOf("""{"streamUrl":"${hangingUrl()}","fallbacks":[{"url":"b.wav"}]}""") in 9_000..10_500)
        assertTrue(timeoutOf("""{"streamUrl":"${hangingUrl()}"}""") in 13_000..14_500)
    }

    @Test
    fun aReconnectThatNeverAnswersTimesOutAfterFifteenSeconds() {
        // The first request gets a 1 s WAV, which plays and ends, causing reconnect 1; that
        // reconnect's request is never answered.
        val server = start(channel("ind_h", "Hanging", "INDONESIA", """{"streamUrl":"${hangingUrl(wav(1000))}"}"""))
        resume("ind_h")
        val activity = server.launch()
        assertTrue(runUntil { activity.retryCount == 1 })
        val first = SystemClock.uptimeMillis()
        assertTrue(runUntil(20_000) { activity.retryCount == 2 })
        // The time from reconnect 1 to reconnect 2 is the reconnect timeout, expected to fall
        // within 15–17 s.
        assertTrue(SystemClock.uptimeMillis() - first in 15_000..17_000)
    }

    @Test
    fun aQuickSecondZapCancelsTheFirstSwitch() {
        val files = (1..4).associate { "$it.wav" to wav(5000) }
        val server = start(*(1..4).map { channel("ind_$it", "Ch $it", "INDONESIA", """{"streamUrl":"$it.wav"}""") }.toTypedArray(), files = files)
        resume("ind_1")
        val activity = server.launch()
        assertTrue(runUntil { activity.binding.statusRow.text == "LIVE" })
        activity.binding.btnNextChannel.performClick()
        activity.binding.btnNextChannel.performClick()
        activity.binding.btnNextChannel.performClick()
        // Three quick clicks: the switch to ind_2 reaches its play endpoint, ind_3 is replaced
        // before any request, and ind_4 plays.
        runFor(1500)
        assertEquals("ind_4", activity.currentChannel?.id)
        assertTrue(server.requestsTo("/api/v1/channels/ind_2/play").isNotEmpty())
        assertTrue(server.requestsTo("/api/v1/channels/ind_3/play").isEmpty())
        assertTrue(server.requestsTo("/4.wav").isNotEmpty())
    }

    @Test
    fun stoppingPausesAndStartingResumes() {
        val server = start(channel("ind_a", "Alpha", "INDONESIA", """{"streamUrl":"a.wav"}"""), files = mapOf("a.wav" to wav(10_000)))
        resume("ind_a")
        val activity = server.launch()
        val controller = server.controller
        assertTrue(runUntil { activity.binding.statusRow.text == "LIVE" })
        // Pausing and stopping the activity must clear playWhenReady; starting and resuming must
        // set it again and play.
        controller.pause().stop()
        assertFalse(activity.player!!.playWhenReady)
        controller.start().resume()
        runFor(300)
        assertTrue(activity.player!!.playWhenReady)
        assertTrue(runUntil { activity.player!!.isPlaying })
    }
}
