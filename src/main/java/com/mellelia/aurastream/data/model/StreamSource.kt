package com.mellelia.aurastream.data.model

/** One playable source of a channel: its URL with the headers and licence it needs. */
data class StreamSource(
    val url: String = "",
    val userAgent: String? = null,
    val referer: String? = null,
    val origin: String? = null,
    val cookie: String? = null,
    val licenseType: String? = null,
    val licenseKey: String? = null
)
