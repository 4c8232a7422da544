/*
 * Robolectric tests of helpers around the player and UI: SegmentDecoder(0) on an application table
 * and SegmentDecoder(1) on an event message, PictureFrame reading and parcelling, BufferCopier
 * passing on a GIF resource's bytes, AbsSavedState keeping a parent, ChipNodeProvider driving a
 * chip's virtual views, ConnectivityMonitor registering its receiver, and LifecycleListeners
 * fanning events out. Binary inputs are built by hand in each test; the two private helpers feed
 * bytes to a decoder or send a value through a real Parcel.
 */
package com.mellelia.aurastream

import accessibility.ChipNodeProvider
import ait.AitEntry
import ait.SegmentDecoder
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.ContextThemeWrapper
import android.view.accessibility.AccessibilityManager
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper
import androidx.media3.common.MediaMetadata
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.metadata.MetadataInputBuffer
import androidx.media3.extractor.metadata.emsg.EventMessage
import app.connectivity.ConnectivityMonitor
import app.connectivity.LifecycleListeners
import app.transform.BufferCopier
import com.bumptech.glide.gifdecoder.GifHeaderParser
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.resource.UnitTransformation
import com.bumptech.glide.load.resource.gif.GifBitmapProvider
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.resource.gif.GifDrawableResource
import com.bumptech.glide.manager.LifecycleListener
import com.google.android.material.chip.Chip
import metadata.picture.PictureFrame
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import view.state.AbsSavedState
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class LibraryFilesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The bytes are put into data and flipped, so position is 0 and limit is the byte count, which
     * is the range the decoder reads.
     */
    private fun decode(decoder: SegmentDecoder, bytes: ByteArray) = decoder.decode(MetadataInputBuffer().apply {
        ensureSpaceForWrite(bytes.size)
        data!!.put(bytes).flip()
    })

    /**
     * The parcel is rewound to 0 so the creator reads from the start, and it is recycled only
     * after the value is read back.
     */
    private fun <T : Parcelable> throughParcel(value: T, creator: Parcelable.Creator<*>): Any? {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun anApplicationTableDecodesIntoItsEntries() {
        // Every length is a single byte computed from its parts, so each part must stay under 256
        // bytes. For the first entry the transport part is 4 + 17 + 1 = 22 bytes, the descriptors
        // 2 + 22 + 2 + 10 = 36 and the entry 9 + 36 = 45. The decoded URL is base and extension
        // joined.
        fun entry(controlCode: Int, base: String, extension: String): ByteArray {
            val transport = byteArrayOf(0, 3, 1, base.length.toByte()) + base.toByteArray() + byteArrayOf(0)
            val descriptors = byteArrayOf(2, transport.size.toByte()) + transport +
                byteArrayOf(21, extension.length.toByte()) + extension.toByteArray()
            return byteArrayOf(0, 0, 0, 1, 0, controlCode.toByte(), controlCode.toByte(), 0xF0.toByte(), descriptors.size.toByte()) + descriptors
        }
        val entries = entry(1, "http://a.example/", "index.html") + entry(2, "http://b.example/", "app.html")
        val body = byteArrayOf(0, 0x10, 0xC1.toByte(), 0, 0, 0xF0.toByte(), 0, 0xF0.toByte(), entries.size.toByte()) + entries
        // The entries are 45 + 43 = 88 bytes and the body 9 + 88 = 97, so length is 101: it counts
        // the body plus the four trailing bytes, and any bits above the low eight go next to 0xB0
        // in the second byte (here none).
        val length = body.size + 4
        val section = byteArrayOf(116, (0xB0 or (length shr 8)).toByte(), length.toByte()) + body + byteArrayOf(1, 2, 3, 4)

        val metadata = decode(SegmentDecoder(0), section)!!
        val decoded = (0 until metadata.length()).map { metadata[it] as AitEntry }
        assertEquals(listOf("http://a.example/index.html" to 1, "http://b.example/app.html" to 2), decoded.map { it.url to it.controlCode })
        // Changing only the first byte from 116 to 0x42 makes the decoder return null.
        assertNull(decode(SegmentDecoder(0), byteArrayOf(0x42) + section.copyOfRange(1, section.size)))
        // AitEntry.CREATOR reads back the URL and control code that writeToParcel wrote.
        val copy = throughParcel(decoded[1], AitEntry.CREATOR) as AitEntry
        assertEquals("http://b.example/app.html" to 2, copy.url to copy.controlCode)
    }

    @Test
    fun anEventMessageBodyDecodesIntoAnEvent() {
        // The body is two zero-terminated strings, scheme then value, then two big-endian longs
        // read as duration in ms and id; the bytes that remain become the message data.
        val out = ByteArrayOutputStream()
        DataOutputStream(out).apply {
            write("urn:scte:scte35:2013:bin\u0000".toByteArray())
            write("1\u0000".toByteArray())
            writeLong(3000)
            writeLong(42)
            write(byteArrayOf(9, 8, 7))
        }
        val event = decode(SegmentDecoder(1), out.toByteArray())!![0] as EventMessage
        assertEquals("urn:scte:scte35:2013:bin", event.schemeIdUri)
        assertEquals("1", event.value)
        assertEquals(3000L, event.durationMs)
        assertEquals(42L, event.id)
        assertArrayEquals(byteArrayOf(9, 8, 7), event.messageData)
    }

    @Test
    fun aFlacPictureBlockIsReadAndSurvivesAParcel() {
        // The fields follow the FLAC picture block: type, length-prefixed MIME type and
        // description, width, height, colour depth, colour count, then length-prefixed data, all
        // as big-endian ints.
        val out = ByteArrayOutputStream()
        DataOutputStream(out).apply {
            writeInt(3)
            writeInt(9); write("IMAGE/PNG".toByteArray())
            writeInt(5); write("cover".toByteArray())
            writeInt(640); writeInt(480); writeInt(24); writeInt(0)
            writeInt(4); write(byteArrayOf(1, 2, 3, 4))
        }
        val frame = PictureFrame.fromReader(ParsableByteArray(out.toByteArray()))
        // The MIME type comes back lowercased: "IMAGE/PNG" as "image/png".
        assertEquals(listOf<Any>(3, "image/png", "cover", 640, 480, 24, 0), listOf(frame.pictureType, frame.mimeType, frame.description, frame.width, frame.height, frame.colorDepth, frame.colorCount))
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), MediaMetadata.Builder().also { frame.populateMediaMetadata(it) }.build().artworkData)
        assertEquals(frame, throughParcel(frame, PictureFrame.CREATOR))
    }

    @Test
    fun theGifTranscoderHandsOnTheBytesAndTheIdentityPassesThrough() {
        val gif = intArrayOf(0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, 0x80, 0, 0, 0xFF, 0xFF, 0xFF, 0, 0, 0, 0x21, 0xF9, 4, 1, 0, 0, 0, 0,
            0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B).map { it.toByte() }.toByteArray()
        val decoder = StandardGifDecoder(GifBitmapProvider(LruBitmapPool(1L shl 20)), GifHeaderParser().setData(gif).parseHeader(), ByteBuffer.wrap(gif))
        val resource = GifDrawableResource(GifDrawable(app, decoder, UnitTransformation.get(), 1, 1, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        // BufferCopier(1) returns a resource whose byte array equals the input exactly, while
        // IDENTITY hands back the very resource it was given.
        assertArrayEquals(gif, BufferCopier(1).transcode(resource, Options())!!.get() as ByteArray)
        assertSame(resource, BufferCopier.IDENTITY.transcode(resource, Options()))
    }

    @Test
    fun aSavedStateKeepsItsParentStateThroughAParcel() {
        // One constructor wraps a parent; the other reads one back from a parcel, using Bundle's
        // class loader so the Bundle parent can be created.
        class SavedState : AbsSavedState {
            constructor(parent: Parcelable) : super(parent)
            constructor(parcel: Parcel) : super(parcel, Bundle::class.java.classLoader)
        }
        val parent = Bundle().apply { putString("channel", "ind_a") }
        val parcel = Parcel.obtain()
        SavedState(parent).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals("ind_a", (SavedState(parcel).superState as Bundle).getString("channel"))
        // EMPTY_STATE as a parent reads back as no parent.
        assertNull(SavedState(AbsSavedState.EMPTY_STATE).superState)
        // Rewinding and writing a null parcelable overwrites the start of the parcel; CREATOR then
        // returns the shared EMPTY_STATE instance itself, not a new object.
        parcel.setDataPosition(0)
        parcel.writeParcelable(null, 0)
        parcel.setDataPosition(0)
        assertSame(AbsSavedState.EMPTY_STATE, AbsSavedState.CREATOR.createFromParcel(parcel))
    }

    @Test
    fun theNodeProviderMovesFocusAndClicksTheChipsCloseIcon() {
        // ExploreByTouchHelper grants accessibility focus only while the manager is enabled with
        // touch exploration on, so the shadow turns on both.
        shadowOf(app.getSystemService(AccessibilityManager::class.java)).apply {
            setEnabled(true)
            setTouchExplorationEnabled(true)
        }
        var closed = false
        val chip = Chip(ContextThemeWrapper(app, R.style.Theme_AuraStream)).apply {
            text = "INDONESIA"
            isCloseIconVisible = true
            setOnCloseIconClickListener { closed = true }
        }
        val provider = ChipNodeProvider(ViewCompat.getAccessibilityDelegate(chip) as ExploreByTouchHelper, chip)
        // Virtual view 1 exists, and no view holds accessibility focus yet.
        assertNotNull(provider.createAccessibilityNodeInfo(1))
        assertNull(provider.findFocus(AccessibilityNodeInfoCompat.FOCUS_ACCESSIBILITY))
        // The first focus request on virtual view 0 succeeds; asking again while it already holds
        // focus returns false.
        assertTrue(provider.performAction(0, AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS, null))
        assertFalse(provider.performAction(0, AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS, null))
        assertNotNull(provider.findFocus(AccessibilityNodeInfoCompat.FOCUS_ACCESSIBILITY))
        assertTrue(provider.performAction(0, AccessibilityNodeInfoCompat.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null))
        assertNull(provider.findFocus(AccessibilityNodeInfoCompat.FOCUS_ACCESSIBILITY))
        // Clicking virtual view 1 runs the close icon listener.
        assertTrue(provider.performAction(1, AccessibilityNodeInfoCompat.ACTION_CLICK, null))
        assertTrue(closed)
    }

    @Test
    fun theConnectivityMonitorReportsTheNetworkAndRegistersWhileStarted() {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val monitor = ConnectivityMonitor(app, { manager }, { })
        assertTrue(monitor.isNetworkConnected)
        monitor.onStart()
        // The test polls registered for up to 5 s while stepping the main looper, then checks that
        // the receiver is among the application's registered receivers; onStop is checked the same
        // way, in reverse.
        assertTrue(TestBackend.runUntil(5000) { monitor.registered })
        assertTrue(monitor.connected)
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver === monitor.receiver })
        monitor.onStop()
        assertTrue(TestBackend.runUntil(5000) { !monitor.registered })
        assertFalse(shadowOf(app).registeredReceivers.any { it.broadcastReceiver === monitor.receiver })
    }

    @Test
    fun lifecycleEventsReachEveryListener() {
        val seen = mutableListOf<String>()
        val listeners = LifecycleListeners()
        repeat(2) {
            listeners.lifecycleListeners.add(object : LifecycleListener {
                override fun onStart() { seen += "start" }
                override fun onStop() { seen += "stop" }
                override fun onDestroy() { seen += "destroy" }
            })
        }
        listeners.onStart()
        listeners.onStop()
        listeners.onDestroy()
        // Each call reaches both listeners before the next call is made.
        assertEquals(listOf("start", "start", "stop", "stop", "destroy", "destroy"), seen)
    }
}
