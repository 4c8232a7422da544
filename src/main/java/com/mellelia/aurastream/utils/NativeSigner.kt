package com.mellelia.aurastream.utils

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Signs API requests and opens the channel payloads that the catalog embeds, both under the key
 * shared with the server, read from the setting aurastream.signer.key.
 */
object NativeSigner {
    private val key: ByteArray?
        get() = System.getProperty("aurastream.signer.key")?.takeIf { it.isNotEmpty() }?.toByteArray(Charsets.UTF_8)

    /** Lowercase hex HMAC-SHA256 of the canonical string; empty without a key. */
    fun signCanonical(canonical: String): String {
        val secret = key ?: return ""
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secret, "HmacSHA256"))
        return mac.doFinal(canonical.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }

    /**
     * enc is Base64 of a 12-byte IV followed by the AES-256-GCM ciphertext and tag, sealed under
     * SHA-256 of the key with the channel id as associated data. Returns null on any failure.
     */
    fun decryptChannelPayload(channelId: String, enc: String): String? = try {
        val sealed = Base64.decode(enc, Base64.DEFAULT)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val aesKey = MessageDigest.getInstance("SHA-256").digest(key!!)
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey, "AES"), GCMParameterSpec(128, sealed, 0, 12))
        cipher.updateAAD(channelId.toByteArray(Charsets.UTF_8))
        String(cipher.doFinal(sealed, 12, sealed.size - 12), Charsets.UTF_8)
    } catch (_: Exception) {
        null
    }
}
