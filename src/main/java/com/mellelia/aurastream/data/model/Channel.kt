package com.mellelia.aurastream.data.model

import java.util.Locale

/**
 * A channel of the catalog or a playlist. Every property has a default, so gson, which fills the
 * fields by name, keeps the default for a key the JSON lacks.
 */
data class Channel(
    val id: String = "",
    val name: String = "",
    val group: String = "",
    val logoUrl: String? = null,
    val streamUrl: String? = null,
    val userAgent: String? = null,
    val referer: String? = null,
    val origin: String? = null,
    val cookie: String? = null,
    val licenseType: String? = null,
    val licenseKey: String? = null,
    var channelNumber: Int = 0,
    var isFavorite: Boolean = false,
    val hasDrm: Boolean = false,
    val isLive: Boolean = false,
    val eventBadge: String? = null,
    val fallbacks: List<StreamSource>? = null,
    val fallbackChannelIds: List<String>? = null,
    val enc: String? = null
) {
    /** "HD" for a name with an HD, FHD, UHD or 4K token, else "SD". */
    val qualityBadge: String
        get() = if (name.uppercase(Locale.ROOT).split(' ', '-', '_').any { it in setOf("HD", "FHD", "UHD", "4K") }) "HD" else "SD"

    // gson may leave the lists null, whatever their defaults say.
    fun safeFallbacks(): List<StreamSource> = fallbacks.orEmpty()

    fun safeFallbackChannelIds(): List<String> = fallbackChannelIds.orEmpty()

    /** A copy for disk without the stream, its headers, licence, fallback sources and payload. */
    fun sanitizedForStorage(): Channel = copy(
        streamUrl = null, userAgent = null, referer = null, origin = null, cookie = null,
        licenseType = null, licenseKey = null, fallbacks = null, enc = null
    )

    fun withStreamSource(source: StreamSource): Channel = copy(
        streamUrl = source.url,
        userAgent = source.userAgent,
        referer = source.referer,
        origin = source.origin,
        cookie = source.cookie,
        licenseType = source.licenseType,
        licenseKey = source.licenseKey,
        hasDrm = !source.licenseKey.isNullOrBlank()
    )
}
