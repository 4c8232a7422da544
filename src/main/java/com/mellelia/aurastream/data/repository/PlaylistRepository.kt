/*
 * Loads the channel list, caches it in memory and on disk, and turns a chosen channel into a
 * playable stream with headers, license data and fallback sources. Most public methods go through
 * getChannels. It returns the in-memory list while it is fresh; otherwise it reads the JSON bundle
 * cache, fetches from the catalog API over a pinned OkHttp client, or parses an M3U playlist. It
 * then folds backup channels into their primaries and marks favorites from SharedPreferences.
 * Stream resolution tries the channel's embedded payload decrypted by NativeSigner first, then
 * resolvePlayPayload; the companion holds the singleton and pure helpers.
 */
package com.mellelia.aurastream.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import app.dns.DnsHelper
import app.dns.DohResolver
import app.dns.LegacyTlsSupport
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.mellelia.aurastream.data.model.Channel
import com.mellelia.aurastream.data.model.StreamSource
import com.mellelia.aurastream.utils.NativeSigner
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.CertificatePinner
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import playlist.M3uParser
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so instances come only from getInstance, which passes the
 * application context.
 */
class PlaylistRepository private constructor(private val context: Context) {
    private val gson = Gson()
    /**
     * Holds the device id under "unique_device_id_v1" and favorite channel names under
     * "fav_channels". Being lateinit, it must be assigned before deviceId or getChannels is
     * touched, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreferences
        private set
    private lateinit var cachedPlaylistFile: File
    private lateinit var cachedChannelsFile: File
    private lateinit var cachedMetadataFile: File
    
    /**
     * Computed once per instance. A stored value is reused unless it is null, blank or shorter
     * than 8 characters, so every later instance sees the same id.
     */
    private val deviceId: String by lazy {
        var uid = prefs.getString("unique_device_id_v1", null)
        if (uid == null || uid.isBlank() || uid.length < 8) {
            val androidId = try {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) { null }

            // Fallback ke UUID kalau android_id kosong, null, atau tidak valid
            uid = if (androidId.isNullOrBlank() || androidId == "9774d56d682e549c" || androidId.length < 8) {
                // A UUID without dashes is 32 hex characters; take(16) keeps the first 16, which
                // passes the length check of 8 on the next read.
                java.util.UUID.randomUUID().toString().replace("-", "").take(16)
            } else {
                androidId
            }.lowercase()
            // apply persists asynchronously, but the in-memory uid is returned immediately.
            prefs.edit().putString("unique_device_id_v1", uid).apply()
        }
        uid
    }
    private val appCertSha256 by lazy { DnsHelper.getSigningCertSha256(context) }
    /**
     * LazyThreadSafetyMode.NONE skips locking, so simultaneous first access from several IO
     * threads may run this block more than once.
     */
    private val apiHttpClient: OkHttpClient by lazy(LazyThreadSafetyMode.NONE) {
        // host is null when the URL does not parse; the resolver then gets null and the pinning
        // block below is skipped.
        val host = catalogApiBase.toHttpUrlOrNull()?.host
        val builder = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .dns(DohResolver(host))
        // Must run on the builder before build(), otherwise the built client would not carry the
        // installed socket factory.
        LegacyTlsSupport.installSslSocketFactory(builder)
        // Entries are trimmed, and any entry lacking the "sha256/" prefix is dropped rather than
        // passed to CertificatePinner, which would reject it.
        val pins = "sha256/diGVwiVYbubAI3RW4hB9xU8e/CH2GnkuvVFZE8zmgzI=,sha256/sCkq5UWXjg+7mKu9lMhhYF5bGLsy7VI/UNW3tccdR7w=,sha256/brzvtCELCIZUo4sD/qPX0ccRtPsd3DY6RfmxpOU9oB4=,sha256/hxqRlPTu1bMS/0DITB1SSu0vd4u/8l8TjPgfaAp63Gc=,sha256/Vfd95BwDeSQo+NUYxVEEIlvkOlWY2SalKK1lPhzOx78=,sha256/QXnt2YHvdHR3tJYmQIr0Paosp6t/nggsEGD4QJZ3Q0g=,sha256/mEflZT5enoR1FuXLgYYGqnVEoZvmf9c2bVBpiOjYQ0c="
            .split(",")
            .map { it.trim() }
            .filter { it.startsWith("sha256/") }
        // Pinning hanya dipasang kalau host valid dan ada pin
        if (!host.isNullOrBlank() && pins.isNotEmpty()) {
            // Every pin is registered for the same host; OkHttp accepts a connection when any one
            // pin matches a certificate in the chain.
            val pinner = CertificatePinner.Builder()
            for (pin in pins) {
                pinner.add(host, pin)
            }
            builder.certificatePinner(pinner.build())
        }
        builder.build()
    }
    // Klien HTTP untuk unduhan playlist M3U.
    private lateinit var httpClient: OkHttpClient

    init {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read these preferences.
        prefs = context.getSharedPreferences("aura_stream_prefs", 0)
        cachedPlaylistFile = File(context.filesDir, "cached_playlist.m3u")
        cachedChannelsFile = File(context.filesDir, "cached_channels_bundle_v2.json")
        cachedMetadataFile = File(context.filesDir, "cached_channels_meta_v1.json")
        // Connect fails after 5 s and an idle read after 10 s; retryOnConnectionFailure lets the
        // client itself retry a failed connection.
        val builder = OkHttpClient.Builder()
            .connectTimeout(5L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
        LegacyTlsSupport.installSslSocketFactory(builder)
        httpClient = builder.build()
    }
    
    /**
     * The in-memory list shared by getChannels, the enc lookups in stream resolution and fallback
     * resolution; it is replaced as a whole, never edited in place, apart from the favorite flags.
     */
    var channels: List<Channel> = emptyList()
        private set
    /**
     * Time of the data behind channels, not of the last call; when loaded from disk it is the
     * saved time, so the 30-minute memory TTL counts from the original fetch.
     */
    private var lastFetchMs = 0L
    /**
     * Read right after the bundle request: only a 404 leads getChannels to try the older channels
     * endpoint.
     */
    @Volatile
    var lastHttpStatus = 0
        private set

    /**
     * Maps a channel id to a CachedPlayEntry holding the payload and its absolute expiry time; a
     * concurrent map lets parallel resolves on the IO dispatcher read and write it without a lock.
     */
    val playCache = ConcurrentHashMap<String, CachedPlayEntry>()

    /**
     * All parameters have defaults, so Kotlin also generates a no-arg constructor and missing
     * fields keep these values.
     */
    data class PlayStreamPayload(
        val id: String = "",
        val streamUrl: String? = "",
        val userAgent: String? = null,
        val referer: String? = null,
        val origin: String? = null,
        val cookie: String? = null,
        val licenseType: String? = null,
        val licenseKey: String? = null,
        val fallbacks: List<StreamSource>? = emptyList()
    )

    /**
     * Linear search over the cached-or-loaded list; returns null when no id matches.
     */
    suspend fun getChannelById(id: String): Channel? = withContext(Dispatchers.IO) {
        getChannels(forceRefresh = false).find { it.id == id }
    }

    /**
     * Favorites and All are always the first two entries, even when their counts are zero.
     */
    suspend fun getCategories(): List<CategoryItem> = withContext(Dispatchers.IO) {
        val allChannels = getChannels(forceRefresh = false)
        val result = mutableListOf<CategoryItem>()
        
        val favoriteCount = allChannels.count { it.isFavorite }
        result.add(CategoryItem("Favorit", "FAVORIT", favoriteCount))

        result.add(CategoryItem("Semua", "SEMUA", allChannels.size))

        // Sembunyikan kategori ini dari daftar kategori.
        val hiddenCategoryKeys = setOf("hiburan umum", "umum")

        // Groups are keyed by the raw group string, so "Indonesia" and "INDONESIA" become two
        // entries with the same uppercase label.
        val groupsRaw = allChannels.groupBy { it.group }.filterKeys {
            it.isNotBlank() && it.trim().lowercase(Locale.ROOT) !in hiddenCategoryKeys
        }
        val sortedKeys = sortCategoryKeys(groupsRaw.keys)

        for (key in sortedKeys) {
            val count = groupsRaw[key]?.size ?: 0
            val displayLabel = key.uppercase(Locale.ROOT)
            // The raw key is kept as the id because filterChannels compares groups ignoring case.
            result.add(CategoryItem(key, displayLabel, count))
        }
        
        result
    }

    /**
     * The special ids "Favorit", "Terakhir" and "Semua" must match the ids produced by
     * getCategories; any other id is treated as a group name.
     */
    suspend fun filterChannels(categoryId: String, query: String): List<Channel> = withContext(Dispatchers.IO) {
        val allChannels = getChannels(forceRefresh = false)
        var filtered: List<Channel> = when (categoryId) {
            "Favorit" -> allChannels.filter { it.isFavorite }
            "Terakhir" -> {
                val recent = getRecentChannels()
                // Keeps the order of the recent list, matches by name only, takes the first
                // channel on duplicate names and drops recents missing from the current list.
                recent.mapNotNull { r -> allChannels.find { it.name == r.name } }
            }
            "Semua" -> allChannels
            else -> allChannels.filter { it.group.equals(categoryId, ignoreCase = true) }
        }

        // Matches a substring of name or group, or the exact channel number: "12" matches channel
        // 12 but not 112 by number, though 112 may still match by name.
        if (query.isNotBlank()) {
            val queryLower = query.trim().lowercase(Locale.ROOT)
            filtered = filtered.filter { channel ->
                channel.name.lowercase(Locale.ROOT).contains(queryLower) ||
                channel.group.lowercase(Locale.ROOT).contains(queryLower) ||
                channel.channelNumber.toString() == queryLower
            }
        }
        
        filtered
    }

    /**
     * Runs the channel load on Dispatchers.IO and suspends the caller until it completes;
     * forceRefresh is passed through to that work.
     */
    suspend fun getChannels(forceRefresh: Boolean): List<Channel> = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        // Valid only when non-empty and either no API base is set or under 1,800,000 ms (30
        // minutes) old; an empty list is always reloaded.
        val cacheValid = channels.isNotEmpty() && (
            catalogApiBase.isBlank() || now - lastFetchMs < 1800000L
        )
        if (!forceRefresh && cacheValid) return@withContext channels
        // Favorites are stored by channel name, so every channel sharing a name gets the same
        // flag.
        val favorites = prefs.getStringSet("fav_channels", emptySet()) ?: emptySet()

        if (catalogApiBase.isNotBlank()) {
            // Mode bundle: hapus cache M3U/metadata lama, pakai cache bundle jika TTL masih berlaku.
            try {
                if (cachedPlaylistFile.exists()) {
                    cachedPlaylistFile.delete()
                }
                if (cachedMetadataFile.exists()) {
                    cachedMetadataFile.delete()
                }
            } catch (e: Exception) {}
            if (!forceRefresh) {
                // Only a disk cache still within its TTL is accepted here; stale data is used only
                // after a failed fetch.
                val cached = readCachedMetadata(now, allowStale = false)
                if (cached != null && cached.channels.isNotEmpty()) {
                    // The disk cache stores unfolded channels (see the write below), so folding
                    // runs again on every read.
                    channels = foldBackupChannels(cached.channels)
                    channels.forEach { it.isFavorite = it.name in favorites }
                    lastFetchMs = cached.savedAtMs
                    return@withContext channels
                }
            }

            val apiBase = catalogApiBase.trimEnd('/')
            // No request is made unless DnsHelper.isSignatureTrusted passes; otherwise the code goes
            // straight to the stale-cache branch.
            val apiChannels = if (apiBase.isNotBlank() && DnsHelper.isSignatureTrusted(context)) {
                // The bundle endpoint comes first; a null or empty result falls back to the
                // channels endpoint only when the last status was 404, otherwise apiChannels is
                // null.
                fetchChannels(apiBase, "/api/v1/bundle")?.takeIf { it.isNotEmpty() } ?: if (lastHttpStatus == 404) {
                    fetchChannels(apiBase, "/api/v1/channels")
                } else null
            } else null
            val sourceChannels = when {
                !apiChannels.isNullOrEmpty() -> {
                    try {
                        // Only the disk copy is sanitized; the returned list keeps the fields as
                        // fetched.
                        val sanitized = apiChannels.map { it.sanitizedForStorage() }
                        val bytes = gson.toJson(CachedChannelsMetadata(now, sanitized)).toByteArray(Charsets.UTF_8)
                        // Writing to a temporary file and renaming replaces the cache in one step,
                        // so a crash mid-write leaves the old file readable. If the rename fails,
                        // the bytes are written directly and the temporary file is removed.
                        val tmp = File(context.filesDir, "cached_channels_bundle_v2.json.tmp")
                        tmp.writeBytes(bytes)
                        if (!tmp.renameTo(cachedChannelsFile)) {
                            cachedChannelsFile.writeBytes(bytes)
                            tmp.delete()
                        }
                    } catch (e: Exception) {}
                    lastFetchMs = now
                    apiChannels
                }
                else -> {
                    // After a failed fetch, an expired disk cache is accepted. Its old savedAtMs
                    // makes the next call past the TTL retry the network, and without it the
                    // previous in-memory list, possibly empty, is kept.
                    val stale = readCachedMetadata(now, allowStale = true)
                    if (stale != null && stale.channels.isNotEmpty()) {
                        lastFetchMs = stale.savedAtMs
                        stale.channels
                    } else channels
                }
            }
            // Re-folding an already folded list returns it unchanged, because no " 2" backups
            // remain in it.
            channels = foldBackupChannels(sourceChannels).onEach { it.isFavorite = it.name in favorites }
            return@withContext channels
        }

        var fetchedChannels: List<Channel>? = null
        if ("".isNotBlank()) {
            try {
                // FORCE_NETWORK bypasses OkHttp's response cache, so a fresh playlist is always
                // requested.
                val request = Request.Builder()
                    .url("")
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .header("User-Agent", "AuraTV/1.2")
                    .build()
                
                httpClient.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        // The whole body is read into memory so the same bytes can be parsed and
                        // then saved.
                        val bytes = response.body?.bytes()
                        if (bytes != null && bytes.isNotEmpty()) {
                            val parsed = M3uParser.parse(ByteArrayInputStream(bytes))
                            // Only a non-empty parse replaces the saved playlist, so an empty or
                            // unparsable download keeps the last good file.
                            if (parsed.isNotEmpty()) {
                                fetchedChannels = parsed
                                val tempFile = File(context.filesDir, "cached_playlist.m3u.tmp")
                                tempFile.writeBytes(bytes)
                                if (!tempFile.renameTo(cachedPlaylistFile)) {
                                    cachedPlaylistFile.writeBytes(bytes)
                                    tempFile.delete()
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {}
        }

        // Offline path: the last saved playlist is used when nothing was downloaded.
        if (fetchedChannels == null && cachedPlaylistFile.exists()) {
            try {
                cachedPlaylistFile.inputStream().use { fetchedChannels = M3uParser.parse(it) }
            } catch (e: Exception) {}
        }

        val baseM3uChannels = foldBackupChannels(fetchedChannels ?: emptyList())
        baseM3uChannels.forEach { it.isFavorite = it.name in favorites }
        
        channels = baseM3uChannels
        // Set even when the list is empty, but the cache check requires a non-empty list, so an
        // empty result is retried on the next call.
        lastFetchMs = now
        channels
    }

    suspend fun resolveChannelStream(channel: Channel, forceRefresh: Boolean): Channel? = withContext(Dispatchers.IO) {
        if (catalogApiBase.isNotBlank()) {
            // Events are detected by the "ev_" id prefix or the EVENT group and always skip the
            // embedded payload, going to the play endpoint.
            val isEvent = channel.id.startsWith("ev_", ignoreCase = true) ||
                channel.group.equals("EVENT", ignoreCase = true)
            val play = if (!forceRefresh && !isEvent) {
                // The passed channel may be a copy without enc, so the in-memory entry with the
                // same id is checked as well.
                val enc = channel.enc?.takeIf { it.isNotBlank() }
                    ?: channels.firstOrNull { it.id == channel.id }?.enc?.takeIf { it.isNotBlank() }
                // Any null step (missing enc, failed decryption, invalid JSON or blank URL) falls
                // through to resolvePlayPayload.
                val cached = enc?.let { NativeSigner.decryptChannelPayload(channel.id, it) }
                    ?.let { parseCompactStreamPayload(channel.id, it) }
                cached?.takeIf { !it.streamUrl.isNullOrBlank() }
                    ?: resolvePlayPayload(channel.id, channel.group, forceRefresh)
            } else {
                resolvePlayPayload(channel.id, channel.group, forceRefresh)
            } ?: return@withContext null
            val streamUrl = play.streamUrl.orEmpty()
            if (streamUrl.isBlank()) return@withContext null
            val licenseKey = play.licenseKey
            // Identity fields come from the passed channel; only stream, header, license and
            // fallback fields are replaced.
            return@withContext channel.copy(
                streamUrl = streamUrl,
                userAgent = play.userAgent,
                referer = play.referer,
                origin = play.origin,
                cookie = play.cookie,
                licenseType = play.licenseType,
                licenseKey = licenseKey,
                hasDrm = channel.hasDrm || !licenseKey.isNullOrBlank(),
                fallbacks = play.fallbacks ?: emptyList(),
                fallbackChannelIds = channel.safeFallbackChannelIds()
            )
        }
        // Without an API base, the channel is returned as is, and only if it already carries a
        // URL.
        channel.takeIf { !it.streamUrl.isNullOrBlank() }
    }

    /**
     * Follows the same two steps as resolveChannelStream but returns a StreamSource, for the ids
     * collected in fallbackChannelIds.
     */
    suspend fun resolveFallbackChannelSource(fallbackChannelId: String, forceRefresh: Boolean = false): StreamSource? =
        withContext(Dispatchers.IO) {
            if (catalogApiBase.isBlank()) return@withContext null
            // No group is known here, so events are detected by the "ev_" prefix alone.
            if (!forceRefresh && !fallbackChannelId.startsWith("ev_", ignoreCase = true)) {
                // Only the in-memory list is searched. Backups folded away without a URL are no
                // longer in it, so their ids normally go to the play endpoint.
                val enc = channels.find { it.id == fallbackChannelId }?.enc?.takeIf { it.isNotBlank() }
                if (enc != null) {
                    val parsed = NativeSigner.decryptChannelPayload(fallbackChannelId, enc)?.let {
                        parseCompactStreamPayload(fallbackChannelId, it)
                    }
                    val streamUrl = parsed?.streamUrl.orEmpty()
                    if (parsed != null && streamUrl.isNotBlank()) {
                        return@withContext StreamSource(
                            url = streamUrl,
                            userAgent = parsed.userAgent,
                            referer = parsed.referer,
                            origin = parsed.origin,
                            cookie = parsed.cookie,
                            licenseType = parsed.licenseType,
                            licenseKey = parsed.licenseKey
                        )
                    }
                }
            }
            // groupTitle is null, so playCacheTtlMs decides the event TTL from the id prefix
            // alone.
            val play = resolvePlayPayload(fallbackChannelId, groupTitle = null, forceRefresh = forceRefresh)
                ?: return@withContext null
            val streamUrl = play.streamUrl.orEmpty()
            if (streamUrl.isBlank()) return@withContext null
            StreamSource(
                url = streamUrl,
                userAgent = play.userAgent,
                referer = play.referer,
                origin = play.origin,
                cookie = play.cookie,
                licenseType = play.licenseType,
                licenseKey = play.licenseKey
            )
        }

    /**
     * Returns the parsed channel bundle, or null when the file is missing, unreadable, malformed,
     * has no channels, or is too old and allowStale is false.
     */
    private fun readCachedMetadata(nowMs: Long, allowStale: Boolean): CachedChannelsMetadata? {
        if (!cachedChannelsFile.exists()) return null
        return try {
            val json = cachedChannelsFile.readText(Charsets.UTF_8)
            val cached = gson.fromJson(json, CachedChannelsMetadata::class.java)
            if (cached != null && cached.channels.isNotEmpty()) {
                // Example: saved at 1000000 and read at 1600000 gives 600000 ms, which is inside
                // the window; a negative age, as after the clock moves back, is rejected unless
                // allowStale is set.
                val ageMs = nowMs - cached.savedAtMs
                // Cached channels are fresh for 30 minutes unless stale data is allowed.
                if (allowStale || ageMs >= 0L && ageMs < 1800000L) cached else null
            } else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Stores the channel at the front of the recents list in preferences, keeping at most 20
     * entries; any failure is swallowed and the stored list stays unchanged.
     */
    fun saveRecent(channel: Channel) {
        try {
            val sanitized = channel.sanitizedForStorage()
            val recents = getRecentChannels().toMutableList()
            // Removing matching entries before inserting at index 0 means re-saving a channel moves
            // it to the front instead of duplicating it.
            recents.removeAll { it.id == sanitized.id }
            recents.add(0, sanitized)
            // Example: 20 stored channels plus a new one give 21, and take keeps the first 20,
            // dropping the oldest.
            val limitedRecents = recents.take(20)
            val json = gson.toJson(limitedRecents)
            prefs.edit().putString("recent_channels", json).apply()
        } catch (e: Exception) {
        }
    }

    /**
     * Never returns null: a missing key, undecodable JSON or a null parse all yield the empty list.
     */
    fun getRecentChannels(): List<Channel> {
        try {
            val json = prefs.getString("recent_channels", null) ?: return emptyList()
            // The anonymous subclass captures the generic list type, so gson can decode elements as
            // channels rather than plain maps.
            val type = object : TypeToken<List<Channel>>() {}.type
            val recents: List<Channel>? = gson.fromJson(json, type)
            if (recents != null) {
                return recents
            }
        } catch (e: Exception) {
        }
        return emptyList()
    }

    /**
    * Blocking GET of baseUrl + path; returns the channel list only when the response is 2xx, has a
    * body, reports success and holds at least one channel, and null otherwise.
    */
    private fun fetchChannels(baseUrl: String, path: String): List<Channel>? {
        val requestBuilder = Request.Builder().url(baseUrl + path).cacheControl(CacheControl.FORCE_NETWORK)
        // The headers are computed from the request path, so the path passed here must be the one
        // actually requested.
        DnsHelper.addSignedHeaders(requestBuilder, path, deviceId, context.packageName, appCertSha256)
        val request = requestBuilder.build()
        // The base URL is parsed only to learn the host for DNS eviction; an unparseable URL
        // leaves host null and does not stop the request.
        val host = baseUrl.toHttpUrlOrNull()?.host

        // Two attempts; an I/O failure evicts the host's cached DNS entry before retrying.
        for (attempt in 0 until 2) {
            try {
                return apiHttpClient.newCall(request).execute().use { response ->
                    lastHttpStatus = response.code
                    if (!response.isSuccessful) return@use null
                    val apiResponse = gson.fromJson(response.body.string(), ChannelsApiResponse::class.java)
                    val fetched = apiResponse?.channels ?: emptyList()
                    if (apiResponse != null && apiResponse.success && fetched.isNotEmpty()) fetched else null
                }
            } catch (e: Exception) {
                // A non-I/O exception ends at once with null; an IOException evicts the host entry and
                // loops, and after the second IOException the loop ends and null is returned.
                lastHttpStatus = 0
                if (e !is IOException) return null
                DnsHelper.evictCachedHost(host)
            }
        }
        return null
    }

    /**
    * Returns a play payload with a non-blank stream URL, from playCache while its entry has not
    * expired, otherwise from the play endpoint; returns null when the app check fails or no usable
    * payload arrives.
    */
    private fun resolvePlayPayload(channelId: String, groupTitle: String?, forceRefresh: Boolean): PlayStreamPayload? {
        val now = System.currentTimeMillis()
        if (!forceRefresh) {
            val cachedEntry = playCache[channelId]
            // An entry counts as valid only while now is strictly before its expiry; at the exact
            // expiry millisecond it is refetched.
            if (cachedEntry != null && now < cachedEntry.expiresAtMs) {
                return cachedEntry.payload
            }
        } else {
            // A forced refresh drops the old entry first, so if the fetch fails the stale payload is
            // gone as well.
            playCache.remove(channelId)
        }

        var payload: PlayStreamPayload? = null
        // When this check fails no request is made and payload stays null, so the method returns
        // null.
        if (DnsHelper.isSignatureTrusted(context)) {
            val baseUrl = playApiBase.trimEnd('/')
            // Form encoding makes the id safe as one path segment; for example "a b/c" becomes
            // "a+b%2Fc", giving /api/v1/channels/a+b%2Fc/play.
            val path = "/api/v1/channels/${URLEncoder.encode(channelId, "UTF-8")}/play"
            val requestBuilder = Request.Builder().url(baseUrl + path).cacheControl(CacheControl.FORCE_NETWORK)
            DnsHelper.addSignedHeaders(requestBuilder, path, deviceId, context.packageName, appCertSha256)
            val request = requestBuilder.build()
            val host = baseUrl.toHttpUrlOrNull()?.host

            // Two attempts; an I/O failure evicts the host's cached DNS entry before retrying.
            for (attempt in 0 until 2) {
                try {
                    payload = apiHttpClient.newCall(request).execute().use { response ->
                        lastHttpStatus = response.code
                        if (!response.isSuccessful) return@use null
                        val apiResponse = gson.fromJson(response.body.string(), PlayApiResponse::class.java)
                        val channel = apiResponse?.channel
                        if (apiResponse != null && apiResponse.success && channel != null &&
                            !channel.streamUrl.isNullOrBlank()
                        ) channel else null
                    }
                    // Any completed response ends the loop, so a non-2xx status or an unusable body is
                    // not retried; only I/O failures repeat.
                    break
                } catch (e: Exception) {
                    lastHttpStatus = 0
                    if (e !is IOException) break
                    DnsHelper.evictCachedHost(host)
                }
            }
        }

        // Failures are never cached, so the next call for the same id tries the network again.
        val result = payload ?: return null
        // The lifetime comes from the companion and depends on both the channel id and groupTitle;
        // the entry expires at now + ttl.
        val ttl = playCacheTtlMs(channelId, groupTitle)
        // Prune expired entries once the cache grows past 200.
        if (playCache.size > 200) {
            playCache.entries.removeAll { now >= it.value.expiresAtMs }
        }
        playCache[channelId] = CachedPlayEntry(result, now + ttl)
        return result
    }

    /**
     * On-disk format of the bundle cache; savedAtMs is what the TTL checks and lastFetchMs are
     * based on.
     */
    private data class CachedChannelsMetadata(
        val savedAtMs: Long = 0L,
        val channels: List<Channel> = emptyList()
    )

    private data class ChannelsApiResponse(
        val success: Boolean = false,
        val channels: List<Channel>? = emptyList()
    )

    /**
     * Pairs a resolved payload with an absolute expiry time in milliseconds.
     */
    data class CachedPlayEntry(
        val payload: PlayStreamPayload,
        val expiresAtMs: Long
    )

    private data class PlayApiResponse(
        val success: Boolean = false,
        val channel: PlayStreamPayload? = null
    )

    companion object {
        /**
         * Volatile plus the second null check inside synchronized gives double-checked locking: at
         * most one instance is created even when threads race.
         */
        @Volatile
        private var INSTANCE: PlaylistRepository? = null

        /** The catalog API base; the setting aurastream.api.catalog points it elsewhere. */
        val catalogApiBase: String
            get() = System.getProperty("aurastream.api.catalog", "https://catalog-api.example")

        /** The play API base; the setting aurastream.api.play points it elsewhere. */
        val playApiBase: String
            get() = System.getProperty("aurastream.api.play", "https://streaming-api.example")

        fun getInstance(context: Context): PlaylistRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: PlaylistRepository(context.applicationContext).also { INSTANCE = it }
            }
        }

        /**
         * Values are sort ranks within the known-category tier; only their relative order matters.
         */
        private val categoryMap = linkedMapOf(
            "KHUSUS" to 1, "INDONESIA" to 2, "MALAYSIA" to 3, "FILIPINA" to 4, "INDIA" to 5, "THAILAND" to 6,
            "AFRIKA" to 7, "AUSTRALIA" to 8, "EROPA" to 9, "RUSSIA" to 10, "CHINA" to 11, "TURKI" to 12,
            "MALDIVES" to 13, "CHRISTMAS ISLAND" to 14,
            "EVENT" to 15, "RADIO" to 16, "RELIGI" to 17, "RELIGI KRISTEN" to 18, "FILM ASIA" to 20,
            "CCTV CHINA" to 21, "FILM INDIA" to 22, "BACAAN IMAN" to 23, "TURKI SERIES" to 24, "FILM ASING" to 25,
            "KARANGAN BUNGA" to 26, "MUEZZIN AL QURAN" to 27, "RELIGI ISLAM" to 28
        )

        /**
         * Groups named here sort after all other groups.
         */
        private val quranTitles = setOf(
            "ABDURRAHMAN AL-SUDAYS", "AHMED AL-AJMI", "AHMED KHALIL", "ALAUDDIN AMIRKHANI",
            "ALI AL-HUDHAIFI", "ANAS KHUTAIKHUTO", "ABDULLAH AL-MATROUD", "AKRAM AL-ALAQIMI",
            "ALI JABIR", "AHMAD SAQR", "FARIS AHMED"
        )

        /**
         * Sorts by tier (0 known category, 1 other, 2 listed title), then rank (0 when unknown),
         * then uppercase name. Example: "Sports", "AHMED KHALIL", "Radio" and "INDONESIA" become
         * INDONESIA (0,2), Radio (0,16), Sports (1,0), AHMED KHALIL (2,0).
         */
        fun sortCategoryKeys(keys: Iterable<String>): List<String> {
            return keys.sortedWith(
                compareBy<String>(
                    { k ->
                        val upper = k.trim().uppercase(Locale.ROOT)
                        when {
                            upper in categoryMap -> 0
                            upper in quranTitles -> 2
                            else -> 1
                        }
                    },
                    { k -> categoryMap[k.trim().uppercase(Locale.ROOT)] ?: 0 },
                    { k -> k.trim().uppercase(Locale.ROOT) }
                )
            )
        }

        /**
         * Reads the compact JSON: u url, ua user agent, r referer, o origin, c cookie, lt license
         * type, lk license key, f fallback array. It returns null for a non-object root, a blank
         * root u or any exception.
         */
        internal fun parseCompactStreamPayload(channelId: String, json: String): PlayStreamPayload? {
            // Non-primitive or blank values become null, so empty strings never reach the payload.
            fun JsonObject.optStr(key: String): String? =
                (get(key) as? JsonPrimitive)?.asString?.takeIf { it.isNotBlank() }

            return try {
                val element = JsonParser.parseString(json)
                if (element !is JsonObject) return null
                val root = element.asJsonObject
                // The root URL is trimmed, while fallback URLs from optStr are used untrimmed.
                val url = (root.get("u") as? JsonPrimitive)?.asString?.trim().orEmpty()
                if (url.isBlank()) return null
                val fallbacks = mutableListOf<StreamSource>()
                val arr = (root.get("f") as? JsonArray)?.asJsonArray
                if (arr != null) {
                    for (item in arr) {
                        // Non-object entries and entries without u are skipped silently instead of
                        // failing the whole payload.
                        if (item !is JsonObject) continue
                        val fb = item.asJsonObject
                        val fbUrl = fb.optStr("u") ?: continue
                        fallbacks.add(
                            StreamSource(
                                fbUrl, fb.optStr("ua"), fb.optStr("r"), fb.optStr("o"),
                                fb.optStr("c"), fb.optStr("lt"), fb.optStr("lk")
                            )
                        )
                    }
                }
                // The id comes from the argument, not from the JSON.
                PlayStreamPayload(
                    id = channelId,
                    streamUrl = url,
                    userAgent = root.optStr("ua"),
                    referer = root.optStr("r"),
                    origin = root.optStr("o"),
                    cookie = root.optStr("c"),
                    licenseType = root.optStr("lt"),
                    licenseKey = root.optStr("lk"),
                    fallbacks = fallbacks
                )
            } catch (_: Exception) {
                null
            }
        }

        /**
         * Turns INDONESIA-group channels named "X 2" into backup sources of the channel named "X".
         * Example: "Foo TV" and "Foo TV 2" become one "Foo TV" entry with the second one's stream
         * appended to its fallbacks.
         */
        fun foldBackupChannels(channels: List<Channel>): List<Channel> {
            val primaryByName = linkedMapOf<String, Channel>()
            for (channel in channels) {
                // First occurrence wins when several primaries share a name, compared trimmed and
                // lowercased.
                if (channel.group.equals("INDONESIA", ignoreCase = true) && !channel.name.trim().endsWith(" 2")) {
                    val key = channel.name.trim().lowercase(Locale.ROOT)
                    if (!primaryByName.containsKey(key)) {
                        primaryByName[key] = channel
                    }
                }
            }
            // Without any primary the list is returned untouched, with channel numbers unchanged.
            if (primaryByName.isEmpty()) return channels

            val backupsByPrimaryId = linkedMapOf<String, MutableList<StreamSource>>()
            val backupIdsByPrimaryId = linkedMapOf<String, MutableList<String>>()
            val primaryChannels = mutableListOf<Channel>()

            for (channel in channels) {
                val name = channel.name.trim()
                val isCandidate = channel.group.equals("INDONESIA", ignoreCase = true) && name.endsWith(" 2")
                val primary = if (isCandidate) {
                    // Drops the trailing " 2": "Foo TV 2" (8 chars) becomes "foo tv";
                    // coerceAtLeast guards names shorter than two characters.
                    val baseKey = name.take((name.length - 2).coerceAtLeast(0)).trim().lowercase(Locale.ROOT)
                    primaryByName[baseKey] ?: if (baseKey == "sin po tv") primaryByName["sin po tv 1"] else null
                } else {
                    null
                }

                // A " 2" channel without a matching primary stays in the list as an ordinary
                // channel.
                if (primary != null) {
                    val streamUrl = channel.streamUrl
                    // A backup with a URL becomes a StreamSource; one with only an id becomes a
                    // fallback id resolved later; one with neither is dropped.
                    if (!streamUrl.isNullOrBlank()) {
                        backupsByPrimaryId.getOrPut(primary.id) { mutableListOf() }.add(
                            StreamSource(
                                url = streamUrl,
                                userAgent = channel.userAgent,
                                referer = channel.referer,
                                origin = channel.origin,
                                cookie = channel.cookie,
                                licenseType = channel.licenseType,
                                licenseKey = channel.licenseKey
                            )
                        )
                    } else if (channel.id.isNotBlank()) {
                        backupIdsByPrimaryId.getOrPut(primary.id) { mutableListOf() }.add(channel.id)
                    }
                } else {
                    primaryChannels.add(channel)
                }
            }

            // When nothing was folded, the original list comes back with its numbering untouched.
            if (backupsByPrimaryId.isEmpty() && backupIdsByPrimaryId.isEmpty()) return channels

            // Channels are renumbered 1..n in the new order, closing the gaps left by removed
            // backups.
            return primaryChannels.mapIndexed { index, channel ->
                val extra = backupsByPrimaryId[channel.id].orEmpty()
                val extraIds = backupIdsByPrimaryId[channel.id].orEmpty()
                val merged = if (extra.isEmpty() && extraIds.isEmpty()) {
                    channel
                } else {
                    // Backups are appended after the channel's existing fallbacks, so those are
                    // tried first.
                    channel.copy(
                        fallbacks = channel.safeFallbacks() + extra,
                        fallbackChannelIds = channel.safeFallbackChannelIds() + extraIds
                    )
                }
                // When nothing was merged this mutates the caller's original Channel object.
                merged.channelNumber = index + 1
                merged
            }
        }

        /**
         * Flips the flag on the channel and on every list entry with the same name or the same
         * non-blank id. It returns the updated name set; nothing here writes it to preferences.
         */
        fun applyFavoriteState(
            channel: Channel,
            channels: List<Channel>,
            currentFavorites: Set<String>,
            isFavorite: Boolean
        ): Set<String> {
            channel.isFavorite = isFavorite
            channels.forEach { candidate ->
                if (candidate.name == channel.name || (channel.id.isNotBlank() && candidate.id == channel.id)) {
                    candidate.isFavorite = isFavorite
                }
            }

            // Works on a copy because the set passed in may come from getStringSet, which must not
            // be modified.
            return HashSet(currentFavorites).apply {
                if (isFavorite) add(channel.name) else remove(channel.name)
            }
        }

        /**
         * Events get 180,000 ms (3 minutes) and everything else 1,800,000 ms (30 minutes). A null
         * groupTitle compares unequal to "EVENT", so only the id prefix counts then.
         */
        internal fun playCacheTtlMs(channelId: String, groupTitle: String? = null): Long {
            val isEvent = channelId.startsWith("ev_", ignoreCase = true) ||
                groupTitle.equals("EVENT", ignoreCase = true)
            return if (isEvent) 180000L else 1800000L
        }
    }
}
