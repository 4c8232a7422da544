package com.mellelia.aurastream.start

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowViewRootImpl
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
    private val app get() = RuntimeEnvironment.getApplication()
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)

    private var tv = false

    /** How the person holds the phone, apart from how the screen stands. */
    private var sideways = false

    /** What a step has to say, printed under its heading. */
    private var said: String? = null

    @Test
    fun start() {
        val args = File(System.getProperty("start.args") ?: "target/start-args.txt").readLines().filter { it.isNotBlank() }
        tv = "--tv" in args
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
            sideways = tv
            if (tv) shadowOf(app.packageManager).setSystemFeature("android.software.leanback", true)
            // As on a device, an intent that no app handles fails; the system's settings app shows
            // the screen where a person lets an app display over other apps.
            shadowOf(app).checkActivities(true)
            val settings = ComponentName("com.android.settings", "com.android.settings.Settings\$AppDrawOverlaySettingsActivity")
            shadowOf(app.packageManager).addActivityIfNotPresent(settings)
            shadowOf(app.packageManager).addIntentFilterForActivity(settings, IntentFilter(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                .apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("package") })
            // The device has an accelerometer, and auto-rotate is on.
            shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(accelerometer)
            Settings.System.putInt(app.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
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
                press(code)
            }
            "click" -> require(viewNamed(arg).performClick()) { "$arg did not take the click" }
            "longclick" -> viewNamed(arg, View::isLongClickable).performLongClick()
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
            "back" -> press(KeyEvent.KEYCODE_BACK)
            "rotate" -> {
                // The app's orientation listener hears the accelerometer: gravity along the
                // device's long side when it stands upright, along its short side when sideways.
                sideways = !sideways
                val gravity = if (sideways) floatArrayOf(9.81f, 0f, 0f) else floatArrayOf(0f, 9.81f, 0f)
                shadowOf(app.getSystemService(SensorManager::class.java)).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, gravity).setTimestamp(SystemClock.elapsedRealtimeNanos()).build())
            }
            "home" -> {
                // The system tells the app the user leaves it, then pauses and stops it; a request
                // for picture-in-picture is granted, and then the app, still shown in the small
                // window, is only paused.
                controller.userLeaving()
                if (activity.isInPictureInPictureMode) {
                    activity.onPictureInPictureModeChanged(true, activity.resources.configuration)
                    pause()
                } else leave()
            }
            "return" -> {
                require(!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) { "the app is on the screen; leave it first" }
                comeBack()
            }
            "relaunch" -> {
                // The app is closed and opened from the launcher: a new process keeps the stored
                // data, and the screen stands as the phone is held.
                if (!activity.isDestroyed) leave().destroy()
                TestBackend.restartRepository()
                RuntimeEnvironment.setQualifiers(if (sideways) "+land" else "+port")
                controller = Robolectric.buildActivity(MainActivity::class.java).setup()
                runFor(3000)
            }
            "grant" -> {
                require(arg == "overlay") { "unknown permission $arg" }
                val screens = generateSequence { shadowOf(app).nextStartedActivity }.toList()
                require(screens.any { it.action == Settings.ACTION_MANAGE_OVERLAY_PERMISSION }) { "the app opened no screen to grant $arg" }
                // The system screen covers the app; the person allows it and comes back.
                leave()
                ShadowSettings.setCanDrawOverlays(true)
                comeBack()
            }
            "boot" -> {
                // Activities the app started before are not the boot's.
                generateSequence { shadowOf(app).nextStartedActivity }.count()
                val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
                for (receiver in app.packageManager.queryBroadcastReceivers(Intent(boot).setPackage(app.packageName), 0)) {
                    (Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, boot)
                }
                runFor(600)
                said = "boot: " + (shadowOf(app).nextStartedActivity?.component?.className?.let { "starts $it" } ?: "starts no activity")
            }
            "wait" -> runFor(arg.toLong())
            else -> error("unknown step $step")
        }
        if (name != "wait") runFor(600)
        // As a device does, a finished activity is closed, and the screen turns to the
        // orientation the app asks for, else as the phone is held (auto-rotate is on).
        if (activity.isFinishing && !activity.isDestroyed) leave().destroy()
        val landscape = activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val wanted = when (activity.requestedOrientation) {
            0, 6, 8, 11 -> true
            1, 7, 9, 12 -> false
            -1, 2, 4, 10, 13 -> sideways
            else -> landscape
        }
        if (wanted != landscape) rotate(wanted)
    }

    /**
     * Presses a key as a device's focused window takes it: the window on top gets it, a key
     * leaves touch mode, and an arrow that the window leaves alone moves the focus.
     */
    private fun press(code: Int) {
        val window = topWindow()
        viewRoot(window)?.let { root ->
            root.javaClass.getDeclaredMethod("ensureTouchMode", Boolean::class.java).apply { isAccessible = true }.invoke(root, false)
        }
        val before = window.findFocus()
        TestBackend.key(activity, code, window)
        val direction = mapOf(KeyEvent.KEYCODE_DPAD_UP to View.FOCUS_UP, KeyEvent.KEYCODE_DPAD_DOWN to View.FOCUS_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT to View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT)[code]
        if (direction != null && window.findFocus() === before) {
            if (before != null) before.focusSearch(direction)?.requestFocus(direction) else window.restoreDefaultFocus()
        }
    }

    /** The window that shows on top and takes keys and fingers: the open dialog, else the open popup, else the screen. */
    private fun topWindow(): View = openDialog()?.window?.decorView
        ?: activity.popupWindow?.takeIf { it.isShowing }?.contentView?.rootView
        ?: activity.window.decorView

    private fun viewRoot(window: View) = window.javaClass.getMethod("getViewRootImpl").invoke(window)

    /** The app is covered: its window on top loses the focus, and it is paused and stopped, unless it was already. */
    private fun leave() = controller.also {
        pause()
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) it.stop()
    }

    /** The app's window on top loses the focus, and the app is paused, unless it was already. */
    private fun pause() {
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            focus(false)
            controller.pause()
        }
    }

    /** The person comes back to the app: it leaves picture-in-picture, restarts if it was stopped and resumes, and its window on top gets the focus. */
    private fun comeBack() {
        if (activity.isInPictureInPictureMode) {
            // The host has no call that ends picture-in-picture; the system ends it as the app comes back.
            ShadowActivity::class.java.getDeclaredField("isInPictureInPictureMode").apply { isAccessible = true }
                .set(Shadow.extract(activity), false)
            activity.onPictureInPictureModeChanged(false, activity.resources.configuration)
        }
        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) controller.restart()
        controller.resume()
        focus(true)
        runFor(1500)
    }

    private fun focus(hasFocus: Boolean) {
        Shadow.extract<ShadowViewRootImpl>(viewRoot(topWindow())).callWindowFocusChanged(hasFocus)
        runFor(100)
    }

    private fun rotate(landscape: Boolean) {
        RuntimeEnvironment.setQualifiers(if (landscape) "+land" else "+port")
        controller.configurationChange(Configuration(RuntimeEnvironment.getApplication().resources.configuration))
        runFor(600)
    }

    /**
     * A view by its id name, else, as a finger finds it, the shown view with that text in the
     * window on top, or its nearest parent that takes the touch.
     */
    private fun viewNamed(name: String, takes: (View) -> Boolean = View::isClickable): View {
        val id = activity.resources.getIdentifier(name, "id", activity.packageName)
        id.takeIf { it != 0 }?.let { activity.findViewById<View>(it) ?: openDialog()?.findViewById(it) }?.let { return it }
        fun find(v: View): View? = when {
            !v.isShown -> null
            v is TextView && v.text.toString() == name -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        val shown = find(topWindow()) ?: error("no view with id or text $name on the screen")
        return generateSequence(shown) { it.parent as? View }.firstOrNull(takes) ?: shown
    }

    private fun openDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun show(step: String) {
        val b = activity.binding
        fun TextView.t() = text.toString()
        fun View.shown() = isShown
        println("== $step ==")
        said?.let { println(it); said = null }
        val player = activity.player?.let { if (it.playWhenReady) "playing" else "paused" } ?: "none"
        val screen = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
        println("player: $player   picture-in-picture: ${activity.isInPictureInPictureMode}   screen: $screen" +
            (if (tv) "" else " (device ${if (sideways) "sideways" else "upright"})") +
            if (activity.isFinishing) "   app: finished" else "")
        println("header: ${listOf(b.titleText, b.artistText, b.genreText).joinToString(" | ") { it.t() }}   status: ${b.statusRow.t()}")
        println("category: ${b.tvCategoryTitle.t()}   search: ${if (b.searchInput.shown()) "\"${b.searchInput.t()}\"" else "closed"}" +
            "   fullscreen: ${activity.isFullscreen}   muted: ${activity.isMuted}   locked: ${activity.isControlsLocked}")
        val buttons = listOf(b.btnDrawerChannels, b.btnFavoriteCurrent, b.btnMuteToggle, b.btnResolution, b.btnAspectRatio,
            b.btnFullscreenToggle, b.btnLockControls, b.controlsCenterRow, b.btnUnlockControls).filter { it.shown() }
        println("controls: " + (if (b.overlayLayout.shown()) buttons.joinToString(" ") { activity.resources.getResourceEntryName(it.id) }.ifEmpty { "info only" } else if (b.btnUnlockControls.shown()) "btnUnlockControls" else "hidden") +
            (if (b.btnResolution.shown()) "  quality: ${b.btnResolution.t()}" else ""))
        if (b.errorPanel.shown()) println("error: ${b.tvErrorMessage.t()}")
        if (b.tvDigitZapping.shown()) println("digits: ${b.tvDigitZapping.t()}")
        if (b.brightnessIndicator.shown()) println("brightness: ${b.tvBrightnessPercent.t()}")
        if (b.volumeIndicator.shown()) println("volume: ${b.tvVolumePercent.t()}")
        if (b.optionsPanel.shown()) println("options: ${texts(b.resolutionOptionsContainer)}")
        if (b.drawerPanel.shown()) {
            if (b.tvCategoryColumn.shown()) println("drawer categories: ${rows(b.rvDrawerCategories)}")
            println("drawer ${b.tvDrawerTitle.t()}: ${rows(b.rvDrawerChannels)}")
        }
        if (b.browseSection.shown()) println("grid ${b.tvDrawerTitle.t()}: ${rows(b.rvChannels)}" + if (b.tvEmptyState.shown()) " (${b.tvEmptyState.t()})" else "")
        activity.popupWindow?.takeIf { it.isShowing }?.let { println("popup: ${texts(it.contentView)}") }
        openDialog()?.let { println("dialog: ${texts(it.window!!.decorView)}") }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            println("toast: ${ShadowToast.getTextOfLatestToast()}")
        }
        topWindow().findFocus()?.let { println("focus: " + if (it.id != View.NO_ID && it.id ushr 24 != 0) activity.resources.getResourceEntryName(it.id) else texts(it, false)) }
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
