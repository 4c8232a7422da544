/*
 * Parses a single playlist with M3uParser. It checks which entries become channels and how names,
 * groups, numbering, logos, headers and license fields are taken from EXTINF, EXTVLCOPT, KODIPROP
 * and pipe suffixes.
 */
package playlist

import org.junit.Assert.assertEquals
import org.junit.Test

class M3uParserTest {
    @Test
    fun extinfVlcOptionsKodiPropertiesAndInlineHeadersMakeChannels() {
        // The "Donasi Channel" entry and the udp entry are dropped. The last entry has an empty
        // name and group. A VLC option placed before the first EXTINF still applies to it.
        val playlist = """
            #EXTM3U
            #EXTVLCOPT:http-user-agent="VLC UA"
            #EXTINF:-1 tvg-logo="http://l.example/1.png" group-title="News",My TV
            #EXTVLCOPT:http-referrer=http://ref.example/
            #KODIPROP:inputstream.adaptive.license_type=clearkey
            #KODIPROP:inputstream.adaptive.license_key=0011:2233
            http://s.example/1.m3u8
            #EXTINF:-1 tvg-name="Named",Title Two
            #KODIPROP:inputstream.adaptive.stream_headers=User-Agent=KodiUA&Cookie=c%3D1&Origin=http://o.example
            http://s.example/2.m3u8|Referer="http://pipe.example/"&User-Agent=PipeUA
            #EXTINF:-1,Donasi Channel
            http://s.example/donasi.m3u8
            #EXTINF:-1,Multicast
            udp://239.0.0.1:1234
            #EXTINF:-1 group-title="",
            https://s.example/3.ts
        """.trimIndent()
        val channels = M3uParser.parse(playlist.byteInputStream())
        // Numbering counts only the kept channels, so the unnamed third entry becomes "Channel 3"
        // with the default group "Umum".
        assertEquals(listOf("My TV", "Named", "Channel 3"), channels.map { it.name })
        assertEquals(listOf("News", "Umum", "Umum"), channels.map { it.group })
        assertEquals(listOf(1, 2, 3), channels.map { it.channelNumber })
        val (first, second, third) = channels
        assertEquals(listOf("http://l.example/1.png", "VLC UA", "http://ref.example/", "clearkey", "0011:2233"),
            listOf(first.logoUrl, first.userAgent, first.referer, first.licenseType, first.licenseKey))
        // The pipe suffix is removed from the URL. Its User-Agent overrides the stream_headers
        // one, and the quotes around its Referer are removed. The cookie stays percent-encoded.
        assertEquals(listOf("http://s.example/2.m3u8", "PipeUA", "http://pipe.example/", "http://o.example", "c%3D1", null),
            listOf(second.streamUrl, second.userAgent, second.referer, second.origin, second.cookie, second.licenseType))
        assertEquals(listOf(null, null), listOf(third.userAgent, third.logoUrl))
    }
}
