/*
 * Robolectric tests of DNS over HTTPS: DnsHelper.parseDohResponse turning a JSON answer into
 * addresses with a TTL, and DohResolver answering from a cache and dropping an entry once it has
 * expired. The cache is reached through the class, not an instance, so it is shared by every
 * resolver in the process and an entry written here outlives the test.
 */
package app.dns

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class DohResolverTest {
    @Test
    fun aDohAnswerKeepsOnlyPublicIpv4AndItsShortestTtl() {
        // Each of these is dropped: the private, loopback, shared, link-local and multicast
        // addresses, and the three-part string, which is not an IPv4 address.
        val private = listOf("10.1.2.3", "127.0.0.1", "192.168.0.9", "172.16.5.5", "100.64.1.1", "169.254.1.1", "224.0.0.1", "1.2.3")
        val answers = private.map { """{"type":1,"data":"$it","TTL":20}""" } + listOf(
            """{"type":5,"data":"alias.example.","TTL":10}""",
            """{"type":1,"data":"93.184.216.34","TTL":120}""",
            """{"type":1,"data":" 203.0.113.7 ","TTL":90}"""
        )
        val result = DnsHelper.parseDohResponse("api.example", """{"Status":0,"Answer":[${answers.joinToString(",")}]}""")!!
        assertEquals(listOf("93.184.216.34", "203.0.113.7"), result.addresses.map { (it as InetAddress).hostAddress })
        // The dropped records carry lower TTLs (10 and 20), yet the result is 90, the lower of the
        // kept records' 120 and 90, so only kept addresses set the TTL.
        assertEquals(90L, result.ttlSeconds)
        // Status 3 gives null even though the answer holds a public address.
        assertNull(DnsHelper.parseDohResponse("api.example", """{"Status":3,"Answer":[{"type":1,"data":"93.184.216.34","TTL":60}]}"""))
    }

    @Test
    fun aCachedAnswerServesUntilItExpires() {
        // The bootstrap of the DoH servers fails before any connection, so an expired entry ends in
        // the system resolver, which knows localhost.
        val resolver = DohResolver("localhost")
        val cached = InetAddress.getByAddress("localhost", byteArrayOf(203.toByte(), 0, 113, 7))
        DohResolver.cache["localhost"] = DnsCacheEntry(arrayListOf(cached), System.currentTimeMillis() + 60_000)
        // The name is trimmed and lowercased before the cache lookup, so " LocalHost" hits the
        // entry stored under "localhost".
        assertEquals(listOf(cached), resolver.lookup(" LocalHost"))

        DohResolver.cache["localhost"] = DnsCacheEntry(arrayListOf(cached), System.currentTimeMillis() - 1)
        val fresh = resolver.lookup("localhost")
        assertTrue(fresh.isNotEmpty() && fresh.all { it.isLoopbackAddress })
        // The expired entry is removed, and the system resolver's answer is not stored in its
        // place.
        assertNull(DohResolver.cache["localhost"])
    }
}
