package stream

import android.util.Base64
import androidx.media3.common.C
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.LocalMediaDrmCallback
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import app.dns.HttpClientFactory
import com.mellelia.aurastream.data.model.Channel
import okhttp3.OkHttpClient

/** What the player fetches streams and licences with: the client, the channel's headers and its ClearKey licence. */
object StreamNetwork {
    /** The streaming client of HttpClientFactory.DEFAULT_CLIENT: the cookie jar, a 90 s pool, 15/20/15 s timeouts, redirects. */
    val httpClient: OkHttpClient by lazy { HttpClientFactory.DEFAULT_CLIENT.invoke() as OkHttpClient }

    val loadErrorPolicy: LoadErrorHandlingPolicy = DefaultLoadErrorHandlingPolicy()

    /** The channel's non-blank User-Agent, Referer, Origin and Cookie; mutable, so a caller can take one out. */
    fun buildHeaders(channel: Channel): MutableMap<String, String> {
        val headers = linkedMapOf<String, String>()
        for ((name, value) in listOf("User-Agent" to channel.userAgent, "Referer" to channel.referer,
            "Origin" to channel.origin, "Cookie" to channel.cookie)) {
            if (!value.isNullOrBlank()) headers[name] = value
        }
        return headers
    }

    /**
     * A ClearKey session manager for a channel whose licence type is ClearKey and whose key is
     * given inline as kidhex:keyhex pairs (comma separated); null otherwise, a URL key included.
     */
    fun clearKeyLicense(channel: Channel): DrmSessionManager? {
        val type = channel.licenseType?.trim()?.lowercase()
        if (type != "clearkey" && type != "org.w3.clearkey") return null
        val key = channel.licenseKey?.trim().orEmpty()
        if (key.isBlank() || key.startsWith("http://", true) || key.startsWith("https://", true)) return null
        return try {
            val keys = key.split(',').joinToString(",") { pair ->
                val (kid, k) = pair.trim().split(':').also { require(it.size == 2) }
                """{"kty":"oct","kid":"${base64Url(kid)}","k":"${base64Url(k)}"}"""
            }
            val json = """{"keys":[$keys],"type":"temporary"}"""
            DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(C.CLEARKEY_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
                .build(LocalMediaDrmCallback(json.toByteArray(Charsets.UTF_8)))
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    private fun base64Url(hex: String): String {
        require(hex.length % 2 == 0 && hex.isNotEmpty())
        val bytes = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }
}
