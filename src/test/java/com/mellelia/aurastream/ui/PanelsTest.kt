/*
 * Exercises the activity's panels and dialogs, and the boot receiver, under Robolectric. start
 * serves Alpha with a configurable play entry and files, plus Radio on a.wav, resumes ind_a and
 * launches without waiting for playback, so each test waits for the state it needs. The tests
 * cover the quality list over an HLS master playlist and the TV settings dialog's boot-start
 * switch with its overlay-permission round trip. They also cover the category popup, the accent
 * link buttons, and BootReceiver deciding from device-protected preferences and the overlay
 * permission whether to start MainActivity.
 */
package com.mellelia.aurastream.ui

import android.content.Intent
import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mellelia.aurastream.BootReceiver
import com.mellelia.aurastream.TestBackend
import com.mellelia.aurastream.TestBackend.Companion.catalog
import com.mellelia.aurastream.TestBackend.Companion.channel
import com.mellelia.aurastream.TestBackend.Companion.runFor
import com.mellelia.aurastream.TestBackend.Companion.runUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PanelsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private var backend: TestBackend? = null

    @After
    fun stop() {
        backend?.stop()
    }

    /**
     * play replaces Alpha's play JSON and files replaces the served media, so a test can switch
     * Alpha to an HLS stream.
     */
    private fun start(play: String = """{"streamUrl":"a.wav"}""", files: Map<String, ByteArray> = mapOf("a.wav" to TestBackend.wav(20_000))): MainActivity {
        val server = TestBackend(catalog(
            channel("ind_a", "Alpha", "INDONESIA", play),
            channel("rad_1", "Radio", "RADIO", """{"streamUrl":"a.wav"}"""),
        ), files).also { backend = it }
        TestBackend.resume("ind_a")
        return server.launch()
    }

    /**
     * Lists a group's direct children in order.
     */
    private fun ViewGroup.rows() = (0 until childCount).map { getChildAt(it) }

    @Test
    fun theQualityListAppliesAHeightAndAutoClearsIt() {
        // An H.264 decoder for the host, so the two video heights of the stream count as playable.
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).setIsEncoder(false)
            .setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileBaseline; level = CodecProfileLevel.AVCLevel51 }))
            .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)).build()
        // Registering the decoder in ShadowMediaCodecList lets track selection find support for
        // the avc1 tracks.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder").setCapabilities(capabilities).build())
        // The master playlist lists a 360-line and a 720-line variant, and both share this one
        // media playlist.
        val variant = "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\nseg.ts\n"
        val activity = start("""{"streamUrl":"live.m3u8"}""", mapOf(
            "live.m3u8" to ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS=\"avc1.42e01e\"\nlow.m3u8\n" +
                "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720,CODECS=\"avc1.42e01e\"\nhigh.m3u8\n").toByteArray(),
            "low.m3u8" to variant.toByteArray(), "high.m3u8" to variant.toByteArray(), "seg.ts" to ByteArray(1880)))
        // Waits until the player reports a track group with two formats, one for each height.
        assertTrue(runUntil { activity.player?.currentTracks?.groups?.any { it.length == 2 } == true })

        activity.binding.btnResolution.performClick()
        runFor(300)
        val rows = activity.binding.resolutionOptionsContainer.rows().map { it as TextView }
        // The options list Auto first, then heights from highest to lowest. While no override is
        // set, Auto is both selected and focused.
        assertEquals(listOf("Auto", "720p", "360p"), rows.map { it.text.toString() })
        assertTrue(rows[0].isSelected && rows[0].isFocused)
        // Choosing 720p closes the panel, relabels the button and sets a single override whose
        // chosen format is 720 high.
        rows[1].performClick()
        assertEquals(View.GONE, activity.binding.optionsPanel.visibility)
        assertEquals("720p", activity.binding.btnResolution.text.toString())
        val override = activity.player!!.trackSelectionParameters.overrides.values.single()
        assertEquals(720, override.mediaTrackGroup.getFormat(override.trackIndices.single()).height)

        // Reopened, the list marks 720p. Picking Auto clears every override and restores the Auto
        // label.
        activity.binding.btnResolution.performClick()
        runFor(300)
        assertTrue(activity.binding.resolutionOptionsContainer.getChildAt(1).isSelected)
        activity.binding.resolutionOptionsContainer.getChildAt(0).performClick()
        assertTrue(activity.player!!.trackSelectionParameters.overrides.isEmpty())
        assertEquals("Auto", activity.binding.btnResolution.text.toString())
        activity.binding.btnResolution.performClick()
        // Clicking the panel background closes it.
        activity.binding.optionsPanel.performClick()
        assertEquals(View.GONE, activity.binding.optionsPanel.visibility)
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun theTvSettingsTurnBootStartOnOnceTheOverlayPermissionIsGranted() {
        shadowOf(app.packageManager).setSystemFeature("android.software.leanback", true)
        // The device's settings app answers the request for the permission.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", android.net.Uri.parse("package:" + app.packageName)),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.android.settings"; name = "OverlaySettings" } })
        ShadowSettings.setCanDrawOverlays(false)
        val activity = start()
        fun bootStart() = app.getSharedPreferences("aura_stream_prefs", 0).getBoolean("auto_start_boot", false)
        // On TV the aspect-ratio button opens the settings dialog, which is fetched through
        // ShadowDialog.
        activity.binding.btnAspectRatio.performClick()
        runFor(300)
        val dialog = ShadowDialog.getLatestDialog()
        val texts = mutableListOf<TextView>()
        // collect walks the dialog's view tree depth first and keeps every TextView it finds.
        fun collect(v: View) { if (v is TextView) texts += v; if (v is ViewGroup) v.rows().forEach(::collect) }
        collect(dialog.window!!.decorView)
        val badge = texts.single { it.text.toString() == "OFF" }
        // The row that holds the OFF badge starts focused, and a hint beginning "Perlu izin" is
        // shown.
        val row = badge.parent as View
        assertTrue(row.isFocused)
        assertTrue(texts.any { it.text.startsWith("Perlu izin") })

        // Without the permission, a click only opens the overlay settings, and the flag stays
        // false.
        row.performClick()
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(activity).nextStartedActivity.action)
        assertFalse(bootStart())
        ShadowSettings.setCanDrawOverlays(true)
        // dispatchOnWindowFocusChange is reached by reflection to simulate the window regaining
        // focus. With the permission now granted, that turns the switch on and the badge reads ON.
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnWindowFocusChange", Boolean::class.java)
            .apply { isAccessible = true }.invoke(row.viewTreeObserver, true)
        assertTrue(bootStart())
        assertEquals("ON", badge.text.toString())

        // Once the permission is allowed, a click turns the switch off directly, and the close
        // button dismisses the dialog.
        row.performClick()
        assertFalse(bootStart())
        assertEquals("OFF", badge.text.toString())
        texts.single { it.text.toString() == "Tutup" }.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theCategoryPopupSelectsACategoryAndCloses() {
        val activity = start()
        assertTrue(runUntil { activity.categoryItems.isNotEmpty() })
        // The header action button opens popupWindow, whose content is a RecyclerView of
        // categories.
        activity.binding.headerActionButton.performClick()
        runFor(300)
        val popup = activity.popupWindow!!
        assertTrue(popup.isShowing)
        val list = popup.contentView as RecyclerView
        // Measuring at 600 wide by at most 800 high and then laying out gives the list child rows
        // to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 600, 800)
        // The RADIO row is the child whose own children include a TextView reading RADIO. Clicking
        // it selects that category and closes the popup.
        val radio = list.rows().single { (it as ViewGroup).rows().any { t -> (t as TextView).text == "RADIO" } }
        radio.performClick()
        runFor(300)
        assertFalse(popup.isShowing)
        assertEquals("RADIO", activity.selectedCategory)
    }

    @Test
    fun anAccentButtonOpensItsLinkOrSaysItCannot() {
        val activity = start()
        // The primary button opens accent_primary_url with ACTION_VIEW.
        activity.binding.accentButtonPrimary.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(activity.getString(com.mellelia.aurastream.R.string.accent_primary_url), intent.dataString)
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, so
        // the secondary button cannot open its link and shows its toast instead.
        shadowOf(app).checkActivities(true)
        activity.binding.accentButtonSecondary.performClick()
        assertEquals("Tidak dapat membuka tautan", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theBootReceiverStartsThePlayerOnlyWhenAskedAndAllowed() {
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        // BootReceiver must be registered for BOOT_COMPLETED.
        assertTrue(app.packageManager.queryBroadcastReceivers(boot, 0).any { it.activityInfo.name == BootReceiver::class.java.name })
        // startedAfterBoot writes the flag into device-protected storage, which is readable before
        // the user unlocks. It then sets the overlay permission and delivers
        // LOCKED_BOOT_COMPLETED, and each call consumes the started intent it checks.
        fun startedAfterBoot(flag: Boolean, allowed: Boolean): Boolean {
            app.createDeviceProtectedStorageContext().getSharedPreferences("aura_stream_prefs", 0).edit().putBoolean("auto_start_boot", flag).commit()
            ShadowSettings.setCanDrawOverlays(allowed)
            BootReceiver().onReceive(app, Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED))
            return shadowOf(app).nextStartedActivity?.component?.className == MainActivity::class.java.name
        }
        // MainActivity starts only when both the flag and the permission are set.
        assertFalse(startedAfterBoot(flag = false, allowed = true))
        assertFalse(startedAfterBoot(flag = true, allowed = false))
        assertTrue(startedAfterBoot(flag = true, allowed = true))
        // No further start is queued, so the allowed case launched exactly once.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
