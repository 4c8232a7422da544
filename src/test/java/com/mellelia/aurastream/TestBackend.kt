package com.mellelia.aurastream

import android.content.pm.Signature
import android.content.pm.SigningInfo
import com.mellelia.aurastream.data.repository.PlaylistRepository
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
        PlaylistRepository::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /** The request lines the server printed, e.g. "GET /api/v1/bundle 200 ua=…". */
    val requests: List<String> get() = log.toString().lines().filter { it.isNotBlank() }.map { it.removePrefix("[server] ") }

    fun requestsTo(path: String) = requests.filter { it.startsWith("GET $path ") }

    fun stop() = server.stop()

    companion object {
        const val KEY = "test-signer-key"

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
    }
}
