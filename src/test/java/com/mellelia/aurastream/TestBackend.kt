package com.mellelia.aurastream

import android.content.pm.Signature
import android.content.pm.SigningInfo
import com.mellelia.aurastream.data.repository.PlaylistRepository
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.mellelia.aurastream.ui.MainActivity
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import stubs.StandInServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/**
 * Runs the stand-in server in-process on a free 127.0.0.1 port over a data folder that a test
 * writes, points the app's settings at it and gives the host one signing certificate.
 */
class TestBackend(channelsJson: String, files: Map<String, ByteArray> = emptyMap(), withIdentity: Boolean = true) {
    val dir: File = Files.createTempDirectory("aurastream-data").toFile()
    private val log = ByteArrayOutputStream()
    val server: StandInServer

    init {
        File(dir, "channels.json").writeText(channelsJson)
        for ((name, bytes) in files) File(dir, name).apply { parentFile.mkdirs() }.writeBytes(bytes)
        server = StandInServer(0, dir.toPath(), KEY, 0, PrintStream(log, true))
        System.setProperty("aurastream.api.catalog", server.baseUrl())
        System.setProperty("aurastream.api.play", server.baseUrl())
        System.setProperty("aurastream.signer.key", KEY)
        if (withIdentity) installIdentity()
        // The repository is a process-wide singleton: each test starts with a fresh one.
        restartRepository()
    }

    /** The request lines the server printed, e.g. "GET /api/v1/bundle 200 ua=…". */
    val requests: List<String> get() = log.toString().lines().filter { it.isNotBlank() }.map { it.removePrefix("[server] ") }

    fun requestsTo(path: String) = requests.filter { it.startsWith("GET $path ") }

    private val screens = mutableListOf<ActivityController<MainActivity>>()

    /** The last screen launched, to stop and start it as the system does. */
    val controller get() = screens.last()

    /** Closes the screens launched (which releases their players) and stops the server. */
    fun stop() {
        screens.forEach { runCatching { it.pause().stop().destroy() } }
        screens.clear()
        runCatching { server.stop() }
    }

    /** Starts the app's screen as the launcher would and lets it run for a moment. */
    fun launch(settleMillis: Long = 300): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { screens += it }.get().also { runFor(settleMillis) }

    companion object {
        const val KEY = "test-signer-key"

        /** A new process as far as the repository goes: the singleton and its memory are gone, files and preferences stay. */
        fun restartRepository() = PlaylistRepository::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)

        /** Makes the channel the last one watched, so the app resumes it rather than picking one. */
        fun resume(id: String) = PlaylistRepository.getInstance(RuntimeEnvironment.getApplication())
            .saveRecent(com.mellelia.aurastream.data.model.Channel(id = id, name = id))

        /** As an installed app signed with one key: one signer for the app's package. */
        fun installIdentity() {
            val app = RuntimeEnvironment.getApplication()
            val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            info.signingInfo = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature(ByteArray(64) { i -> i.toByte() }))) }
        }

        /** A channel entry of channels.json; play is the JSON of its play payload. */
        fun channel(id: String, name: String, group: String, play: String?, extra: String = "") =
            """{"id":"$id","name":"$name","group":"$group"$extra${if (play != null) ",\"play\":$play" else ""}}"""

        fun catalog(vararg channels: String) = """{"channels":[${channels.joinToString(",")}]}"""

        /** Runs the main looper with the clock while the player's and the server's threads work in real time. */
        fun runFor(millis: Long) {
            val end = System.currentTimeMillis() + millis
            while (System.currentTimeMillis() < end) step()
        }

        fun runUntil(timeoutMillis: Long = 20_000, condition: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + timeoutMillis
            while (!condition()) {
                if (System.currentTimeMillis() > end) return false
                step()
            }
            return true
        }

        /** Presses and releases a key, as a remote does, into a window: by default the activity's. */
        fun key(activity: MainActivity, code: Int, window: View = activity.window.decorView) {
            // The host keeps its own idea of the focused view; a device reports the window's.
            shadowOf(activity).setCurrentFocus(activity.window.decorView.findFocus())
            for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) window.dispatchKeyEvent(KeyEvent(action, code))
        }

        /** A touch on the player's left, centre or right: a tap, or a vertical drag by a share of its height. */
        fun touch(activity: MainActivity, side: String, dragShare: Float = 0f, at: Long = SystemClock.uptimeMillis()) {
            val layer = activity.binding.gestureLayer
            val x = layer.width * when (side) { "left" -> 0.25f; "right" -> 0.75f; else -> 0.5f }
            stroke(layer, x, layer.height * 0.5f, layer.height * dragShare, at)
        }

        /**
         * Pulls a list down from its top with one finger, as a person does to refresh it. The host
         * runs a view's animation but, unlike a device's drawing, never tells the view it ended.
         */
        fun pull(view: View) {
            stroke(view, view.width / 2f, 1f, view.height * 0.6f, SystemClock.uptimeMillis())
            val animated = (view as ViewGroup).let { group -> (0 until group.childCount).map { group.getChildAt(it) } }.filter { it.animation != null }
            runUntil { animated.all { it.animation == null } }
            animated.forEach { View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(it) }
        }

        /** A finger put down on a view at (x, y), moved down by dy in ten 16 ms steps unless 0, and lifted. */
        private fun stroke(view: View, x: Float, y: Float, dy: Float, at: Long) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0))
            var time = at
            for (i in 1..10) {
                time += 16
                if (dy != 0f) view.dispatchTouchEvent(MotionEvent.obtain(at, time, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0))
            }
            view.dispatchTouchEvent(MotionEvent.obtain(at, time + 16, MotionEvent.ACTION_UP, x, y + dy, 0))
        }

        private fun step() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }

        /** A mono 16-bit PCM WAV of a tone, which the player can open and play here. */
        fun wav(millis: Int, rate: Int = 8000): ByteArray {
            val samples = rate * millis / 1000
            val buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
            buffer.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
            buffer.putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            buffer.put("data".toByteArray()).putInt(samples * 2)
            for (i in 0 until samples) buffer.putShort((8000 * Math.sin(2 * Math.PI * 440 * i / rate)).toInt().toShort())
            return buffer.array()
        }
    }
}
