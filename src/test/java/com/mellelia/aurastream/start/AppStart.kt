package com.mellelia.aurastream.start

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mellelia.aurastream.TestBackend
import com.mellelia.aurastream.TestBackend.Companion.runFor
import com.mellelia.aurastream.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StandInServer
import java.io.File
import java.nio.file.Path

/**
 * The host's part of the app's start: runs the stand-in server, launches MainActivity under
 * Robolectric as a phone or a TV, performs the steps given on the command line (see README,
 * "Start") and prints what the screen shows after each. The normal test run skips it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private var toasts = 0
    private var shots = 0

    @Test
    fun start() {
        val args = File(System.getProperty("start.args") ?: "target/start-args.txt").readLines().filter { it.isNotBlank() }
        val tv = "--tv" in args
        val shotEachStep = "--shots" in args
        val data = args.indexOf("--data").let { if (it >= 0) args[it + 1] else "stubs/data" }
        val out = File("target/start").apply { mkdirs() }
        val steps = args.filterIndexed { i, a -> !a.startsWith("--") && (i == 0 || args[i - 1] != "--data") }

        val server = StandInServer(0, Path.of(data), KEY, 0, System.out)
        System.setProperty("aurastream.api.catalog", server.baseUrl())
        System.setProperty("aurastream.api.play", server.baseUrl())
        System.setProperty("aurastream.signer.key", KEY)
        println("stand-in server on ${server.baseUrl()} serving $data")
        try {
            RuntimeEnvironment.setQualifiers(if (tv) "w960dp-h540dp-land-television" else "w360dp-h720dp-port")
            val app = RuntimeEnvironment.getApplication()
            if (tv) shadowOf(app.packageManager).setSystemFeature("android.software.leanback", true)
            // As on a device, an intent that no app handles fails.
            shadowOf(app).checkActivities(true)
            TestBackend.installIdentity()
            controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            runFor(3000)
            show("start (${if (tv) "TV" else "phone"})")
            if (shotEachStep) shoot(out)
            for (step in steps) {
                perform(step)
                show(step)
                if (shotEachStep) shoot(out)
            }
            if (!shotEachStep) shoot(out)
        } finally {
            server.stop()
        }
    }

    private fun perform(step: String) {
        val name = step.substringBefore(':')
        val arg = step.substringAfter(':', "")
        when (name) {
            "key" -> {
                val code = KeyEvent.keyCodeFromString(if (arg.startsWith("KEYCODE_")) arg else "KEYCODE_$arg")
                require(code != KeyEvent.KEYCODE_UNKNOWN) { "unknown key $arg" }
                // As a device's window does: a key leaves touch mode, and an arrow that the app
                // leaves alone moves the focus.
                val decor = activity.window.decorView
                decor.javaClass.getMethod("getViewRootImpl").invoke(decor)?.let { root ->
                    root.javaClass.getDeclaredMethod("ensureTouchMode", Boolean::class.java).apply { isAccessible = true }.invoke(root, false)
                }
                val before = decor.findFocus()
                TestBackend.key(activity, code)
                val direction = mapOf(KeyEvent.KEYCODE_DPAD_UP to View.FOCUS_UP, KeyEvent.KEYCODE_DPAD_DOWN to View.FOCUS_DOWN,
                    KeyEvent.KEYCODE_DPAD_LEFT to View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT)[code]
                if (direction != null && before != null && decor.findFocus() === before) before.focusSearch(direction)?.requestFocus(direction)
            }
            "click" -> require(viewNamed(arg).performClick()) { "$arg did not take the click" }
            "longclick" -> viewNamed(arg).performLongClick()
            "type" -> {
                val field = (activity.window.decorView.findFocus() ?: openDialog()?.window?.decorView?.findFocus()) as? EditText
                    ?: error("no text field has focus")
                field.append(arg)
            }
            "tap" -> TestBackend.touch(activity, arg)
            "doubletap" -> {
                val at = SystemClock.uptimeMillis()
                TestBackend.touch(activity, arg, at = at)
                TestBackend.touch(activity, arg, at = at + 250)
            }
            "drag" -> TestBackend.touch(activity, arg.substringBefore(':'), if (arg.substringAfter(':') == "down") 0.3f else -0.3f)
            "pull" -> TestBackend.pull(viewNamed(arg))
            "back" -> activity.onBackPressedDispatcher.onBackPressed()
            "rotate" -> rotate(activity.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
            "wait" -> runFor(arg.toLong())
            else -> error("unknown step $step")
        }
        if (name != "wait") runFor(600)
        // As a device does, the screen turns when the app asks for an orientation it is not in.
        val landscape = activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        when (activity.requestedOrientation) {
            0, 6, 8, 11 -> if (!landscape) rotate(true)
            1, 7, 9, 12 -> if (landscape) rotate(false)
        }
    }

    private fun rotate(landscape: Boolean) {
        RuntimeEnvironment.setQualifiers(if (landscape) "+land" else "+port")
        controller.configurationChange(Configuration(RuntimeEnvironment.getApplication().resources.configuration))
        runFor(600)
    }

    private fun viewNamed(name: String): View {
        val id = activity.resources.getIdentifier(name, "id", activity.packageName)
        return id.takeIf { it != 0 }?.let { activity.findViewById<View>(it) ?: openDialog()?.findViewById(it) }
            ?: error("no view with id $name on the screen")
    }

    private fun openDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun show(step: String) {
        val b = activity.binding
        fun TextView.t() = text.toString()
        fun View.shown() = isShown
        println("== $step ==")
        println("header: ${listOf(b.titleText, b.artistText, b.genreText).joinToString(" | ") { it.t() }}   status: ${b.statusRow.t()}")
        println("category: ${b.tvCategoryTitle.t()}   search: ${if (b.searchInput.shown()) "\"${b.searchInput.t()}\"" else "closed"}" +
            "   fullscreen: ${activity.isFullscreen}   muted: ${activity.isMuted}   locked: ${activity.isPanelOpen}")
        val buttons = listOf(b.btnDrawerChannels, b.btnFavoriteCurrent, b.btnMuteToggle, b.btnResolution, b.btnAspectRatio,
            b.btnFullscreenToggle, b.btnLockControls, b.controlsCenterRow, b.btnUnlockControls).filter { it.shown() }
        println("controls: " + (if (b.overlayLayout.shown()) buttons.joinToString(" ") { activity.resources.getResourceEntryName(it.id) }.ifEmpty { "info only" } else if (b.btnUnlockControls.shown()) "btnUnlockControls" else "hidden") +
            (if (b.btnResolution.shown()) "  quality: ${b.btnResolution.t()}" else ""))
        if (b.errorPanel.shown()) println("error: ${b.ratingText.t()}")
        if (b.tvDigitZapping.shown()) println("digits: ${b.tvDigitZapping.t()}")
        if (b.headerCard.shown()) println("brightness: ${b.elapsedText.t()}")
        if (b.footerCard.shown()) println("volume: ${b.countText.t()}")
        if (b.optionsPanel.shown()) println("options: ${texts(b.resolutionOptionsContainer)}")
        if (b.drawerPanel.shown()) {
            if (b.tvCategoryColumn.shown()) println("drawer categories: ${rows(b.rvDrawerCategories)}")
            println("drawer ${b.tvDrawerTitle.t()}: ${rows(b.rvDrawerChannels)}")
        }
        if (b.browseSection.shown()) println("grid ${b.tvDrawerTitle.t()}: ${rows(b.rvChannels)}" + if (b.yearText.shown()) " (${b.yearText.t()})" else "")
        activity.popupWindow?.takeIf { it.isShowing }?.let { println("popup: ${texts(it.contentView)}") }
        openDialog()?.let { println("dialog: ${texts(it.window!!.decorView)}") }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            println("toast: ${ShadowToast.getTextOfLatestToast()}")
        }
        activity.window.decorView.findFocus()?.let { println("focus: " + if (it.id != View.NO_ID) activity.resources.getResourceEntryName(it.id) else texts(it, false)) }
    }

    /** The first rows of a list, the selected ones marked with >. */
    private fun rows(list: RecyclerView) = (0 until minOf(list.childCount, 6)).joinToString(", ") {
        val row = list.getChildAt(it)
        (if (row.isSelected) ">" else "") + texts(row, false).replace(" | ", " ")
    }

    /** The texts a person sees in a view, the selected ones marked with *. */
    private fun texts(view: View, markSelected: Boolean = true): String {
        val found = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) found += v.text.toString() + if (markSelected && v.isSelected) "*" else ""
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return found.joinToString(" | ")
    }

    private fun shoot(out: File) {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        // An open dialog or popup is drawn over the screen, centred or under its anchor.
        openDialog()?.window?.decorView?.let {
            canvas.save()
            canvas.translate((decor.width - it.width) / 2f, (decor.height - it.height) / 2f)
            it.draw(canvas)
            canvas.restore()
        }
        activity.popupWindow?.takeIf { it.isShowing }?.contentView?.let {
            val anchor = IntArray(2).also { a -> activity.binding.headerActionButton.getLocationInWindow(a) }
            canvas.save()
            canvas.translate(anchor[0].toFloat().coerceAtMost((decor.width - it.width).toFloat()), (anchor[1] + activity.binding.headerActionButton.height).toFloat())
            it.draw(canvas)
            canvas.restore()
        }
        val file = File(out, "screen-%02d.png".format(shots++))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen written to $file")
    }

    private companion object {
        const val KEY = "aurastream-local-key"
    }
}
