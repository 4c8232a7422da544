/*
 * Exercises PlaylistRepository against a TestBackend serving the eight-channel sample catalog:
 * loading, the disk cache's age limits, endpoint fallback, request signing and identity, stream
 * resolution with its play cache, categories, filtering, favourites and recents. Each test starts
 * a backend through start(), so stop() can end it after the test. The tests then reach the
 * repository through its singleton, and call restart() to stand for a new process before reading
 * the stored cache and preferences again.
 */
package com.mellelia.aurastream.data.repository

import android.content.ContextWrapper
import com.mellelia.aurastream.TestBackend
import com.mellelia.aurastream.TestBackend.Companion.catalog
import com.mellelia.aurastream.TestBackend.Companion.channel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlaylistRepositoryTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private var backend: TestBackend? = null

    /**
     * Eight entries give seven channels because ind_a2 folds into ind_a as its backup; Beta alone
     * carries an embedded payload, and the "Umum" group is the general one the category list
     * hides.
     */
    private val sample = catalog(
        channel("ind_a", "Alpha TV", "INDONESIA", """{"streamUrl":"media/a.wav","userAgent":"UA-A","referer":"http://a.example/","fallbacks":[{"url":"media/b.wav"}]}"""),
        channel("ind_a2", "Alpha TV 2", "INDONESIA", """{"streamUrl":"media/a2.wav"}"""),
        channel("ind_b", "Beta", "INDONESIA", """{"streamUrl":"media/b.wav","cookie":"s=1"}""", ""","embedded":true"""),
        channel("ev_cup", "Cup Final", "EVENT", """{"streamUrl":"media/ev.wav"}"""),
        channel("sp_1", "Sport One HD", "Sports", """{"streamUrl":"media/s.wav"}"""),
        channel("rad_1", "Radio 12", "RADIO", """{"streamUrl":"media/r.wav"}"""),
        channel("gen_1", "General", "Umum", """{"streamUrl":"media/g.wav"}"""),
        channel("qr_1", "Recital", "AHMED KHALIL", """{"streamUrl":"media/q.wav"}"""),
    )

    private fun start(json: String = sample, withIdentity: Boolean = true) = TestBackend(json, withIdentity = withIdentity).also { backend = it }

    private fun repository() = PlaylistRepository.getInstance(app)

    private fun restart() = TestBackend.restartRepository()

    /**
     * Back-dates the cache file's savedAtMs to the given age, e.g. 29 gives now minus 1,740,000
     * ms; the file must already exist, or readText throws.
     */
    private fun ageDiskCache(minutes: Long) {
        val file = File(app.filesDir, "cached_channels_bundle_v2.json")
        val old = System.currentTimeMillis() - minutes * 60_000
        file.writeText(file.readText().replace(Regex("\"savedAtMs\":\\d+"), "\"savedAtMs\":$old"))
    }

    @After
    fun stop() {
        backend?.stop()
    }

    @Test
    fun catalogLoadsFromTheBundleAndIsServedFromTheDiskCacheForThirtyMinutes() = runBlocking {
        // Ages of 29 and 31 minutes bracket the thirty-minute limit: the first is served from disk
        // with no new request, the second sends a second bundle request.
        val server = start()
        val channels = repository().getChannels(false)
        assertEquals(listOf("Alpha TV", "Beta", "Cup Final", "Sport One HD", "Radio 12", "General", "Recital"), channels.map { it.name })
        assertEquals(1, server.requestsTo("/api/v1/bundle").size)
        assertTrue(server.requestsTo("/api/v1/channels").isEmpty())

        restart()
        ageDiskCache(29)
        assertEquals(7, repository().getChannels(false).size)
        assertEquals(1, server.requestsTo("/api/v1/bundle").size)

        restart()
        ageDiskCache(31)
        repository().getChannels(false)
        assertEquals(2, server.requestsTo("/api/v1/bundle").size)
    }

    @Test
    fun aStaleCacheIsUsedOnlyAfterAFailedFetch() = runBlocking {
        // Stopping the first backend after it fills the cache makes the later fetch fail, so the
        // 90-minute-old cache is served and lastHttpStatus stays 0, as no HTTP response arrived.
        start().also { repository().getChannels(false) }.stop()
        restart()
        ageDiskCache(90)
        val stale = repository().getChannels(false)
        assertEquals(7, stale.size)
        assertEquals(0, repository().lastHttpStatus)
    }

    @Test
    fun onlyA404FromTheBundleFallsBackToTheChannelsEndpoint() = runBlocking {
        val server = start()
        // A 404 from the bundle triggers one channels request; a 429 later leaves that count at 1
        // and is reported as the status.
        server.server.catalogStatus = 404
        assertEquals(7, repository().getChannels(true).size)
        assertEquals(1, server.requestsTo("/api/v1/channels").size)

        server.server.catalogStatus = 429
        restart()
        repository().getChannels(true)
        assertEquals(429, repository().lastHttpStatus)
        assertEquals(1, server.requestsTo("/api/v1/channels").size)
    }

    @Test
    fun aRequestTheServerCannotVerifyEndsIn401() = runBlocking {
        val server = start()
        // A key different from the backend's makes the signature fail; field 2 of each logged
        // request line is its status, so the bundle was asked once and answered 401.
        System.setProperty("aurastream.signer.key", "another-key")
        assertTrue(repository().getChannels(true).isEmpty())
        assertEquals(401, repository().lastHttpStatus)
        assertEquals(listOf("401"), server.requestsTo("/api/v1/bundle").map { it.split(' ')[2] })
    }

    @Test
    fun noRequestLeavesWithoutTheAppsIdentity() = runBlocking {
        // Neither the app without an installed identity nor a context with another package name
        // sends any request. getApplicationContext returns the wrapper itself, so getInstance sees
        // the other package.
        val server = start(withIdentity = false)
        assertTrue(repository().getChannels(true).isEmpty())
        restart()
        TestBackend.installIdentity()
        val otherPackage = object : ContextWrapper(app) {
            override fun getPackageName() = "com.other.app"
            override fun getApplicationContext() = this
        }
        assertTrue(PlaylistRepository.getInstance(otherPackage).getChannels(true).isEmpty())
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun aChannelResolvesThroughItsEmbeddedPayloadOrThePlayEndpointWithItsCache() = runBlocking {
        val server = start()
        val repo = repository()
        val channels = repo.getChannels(false)

        // Beta resolves from its embedded payload without a play request; its relative
        // "media/b.wav" comes back joined to the server's base URL.
        val beta = repo.resolveChannelStream(channels.first { it.id == "ind_b" }, false)!!
        assertEquals(server.server.baseUrl() + "/media/b.wav", beta.streamUrl)
        assertEquals("s=1", beta.cookie)
        assertTrue(server.requestsTo("/api/v1/channels/ind_b/play").isEmpty())

        val alpha = repo.resolveChannelStream(channels.first { it.id == "ind_a" }, false)!!
        assertEquals("UA-A", alpha.userAgent)
        assertEquals("http://a.example/", alpha.referer)
        // Alpha's explicit fallback URL comes first, then its backup channel ind_a2 resolved to a
        // source.
        assertEquals(listOf(server.server.baseUrl() + "/media/b.wav", server.server.baseUrl() + "/media/a2.wav"),
            alpha.safeFallbacks().map { it.url } + repo.resolveFallbackChannelSource(alpha.safeFallbackChannelIds().single())!!.url)
        // The repeat call is answered from playCache, so the play count stays 1; passing true
        // bypasses the cache and makes a second request.
        repo.resolveChannelStream(channels.first { it.id == "ind_a" }, false)
        assertEquals(1, server.requestsTo("/api/v1/channels/ind_a/play").size)
        repo.resolveChannelStream(channels.first { it.id == "ind_a" }, true)
        assertEquals(2, server.requestsTo("/api/v1/channels/ind_a/play").size)

        repo.resolveChannelStream(channels.first { it.id == "ev_cup" }, false)
        val now = System.currentTimeMillis()
        // Event entries live about 180,000 ms and channel entries about 1,800,000 ms; the lower
        // bounds leave ten seconds for the time the test takes.
        val eventTtl = repo.playCache.getValue("ev_cup").expiresAtMs - now
        val channelTtl = repo.playCache.getValue("ind_a").expiresAtMs - now
        assertTrue("event entry lives $eventTtl ms", eventTtl in 170_000..180_000)
        assertTrue("channel entry lives $channelTtl ms", channelTtl in 1_790_000..1_800_000)
        assertNull(repo.resolveFallbackChannelSource("no_such_id"))
    }

    @Test
    fun backupsNamedX2FoldIntoXAndTheChannelsAreRenumbered() = runBlocking {
        start()
        val channels = repository().getChannels(false)
        val alpha = channels.first()
        assertEquals(listOf("ind_a2"), alpha.safeFallbackChannelIds())
        // After the fold the seven channels are numbered 1 to 7 in catalog order, so Radio 12
        // becomes number 5.
        assertEquals((1..7).toList(), channels.map { it.channelNumber })
    }

    @Test
    fun categoriesKeepTheirOrderHideGeneralGroupsAndCount() = runBlocking {
        start()
        val categories = repository().getCategories()
        assertEquals(listOf("FAVORIT", "SEMUA", "INDONESIA", "EVENT", "RADIO", "SPORTS", "AHMED KHALIL"), categories.map { it.title })
        assertEquals(listOf(0, 7, 2, 1, 1, 1, 1), categories.map { it.count })
    }

    @Test
    fun channelsFilterByCategorySearchTextAndNumber() = runBlocking {
        start()
        val repo = repository()
        assertEquals(listOf("Alpha TV", "Beta"), repo.filterChannels("indonesia", "").map { it.name })
        assertEquals(listOf("Sport One HD"), repo.filterChannels("Semua", "sport").map { it.name })
        assertEquals(listOf("Cup Final"), repo.filterChannels("Semua", "event").map { it.name })
        // "12" is in the name of Radio 12 and no channel's number; "5" is Radio 12's number only.
        assertEquals(listOf("Radio 12"), repo.filterChannels("Semua", "12").map { it.name })
        assertEquals(listOf("Radio 12"), repo.filterChannels("Semua", "5").map { it.name })
    }

    @Test
    fun favouritesAndRecentsPersistAcrossARestart() = runBlocking {
        start()
        val repo = repository()
        val channels = repo.getChannels(false)
        // Marks Beta (index 1) as a favourite, and commit writes it synchronously so it is on disk
        // before the restart.
        val favorites = PlaylistRepository.applyFavoriteState(channels[1], channels, emptySet(), true)
        repo.prefs.edit().putStringSet("fav_channels", favorites).commit()
        // 22 recents with fresh ids, then Alpha again: the list keeps only 20, newest first, and
        // stores no stream URL. Only Alpha's id is in the catalog, so "Terakhir" shows just Alpha
        // TV.
        for (i in 0 until 22) repo.saveRecent(channels[i % 7].copy(id = "id$i", name = "Name $i"))
        repo.saveRecent(channels[0])

        restart()
        val again = repository()
        assertEquals(listOf("Beta"), again.filterChannels("Favorit", "").map { it.name })
        val recents = again.getRecentChannels()
        assertEquals(20, recents.size)
        assertEquals(listOf("Alpha TV", "Name 21", "Name 20"), recents.take(3).map { it.name })
        assertNull(recents.first().streamUrl)
        assertEquals(listOf("Alpha TV"), again.filterChannels("Terakhir", "").map { it.name })
    }
}
