/*
 * Robolectric tests of GlassDrawable's state handling: which of its default, selected, pressed and
 * focused styles becomes currentStyle for a view state set, when setState reports a change, and
 * when the drawable counts as stateful at all. Two tests use GlassFactory presets; the last builds
 * the drawable directly.
 */
package app.ui.callbacks

import android.R.attr.state_focused
import android.R.attr.state_pressed
import android.R.attr.state_selected
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GlassDrawableTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun focusWinsOverPressedAndPressedOverSelected() {
        val glass = GlassFactory.createDarkGlass(context, 12f)
        glass.setBounds(0, 0, 200, 80)
        assertTrue(glass.isStateful)
        // Before any setState the drawable is already on its default style.
        assertSame(glass.defaultStyle, glass.currentStyle)

        assertTrue(glass.setState(intArrayOf(state_selected)))
        assertSame(glass.selectedStyle, glass.currentStyle)
        assertTrue(glass.setState(intArrayOf(state_selected, state_pressed)))
        assertSame(glass.pressedStyle, glass.currentStyle)
        // With all three flags present focus decides, whatever their order in the array.
        glass.setState(intArrayOf(state_pressed, state_selected, state_focused))
        assertSame(glass.focusedStyle, glass.currentStyle)
        // An empty state set falls back to the default style and counts as a change.
        assertTrue(glass.setState(intArrayOf()))
        assertSame(glass.defaultStyle, glass.currentStyle)
    }

    @Test
    fun aStateWithTheSameLookIsNoChange() {
        // The subtle preset passes one style as focused and pressed: moving between them redraws nothing.
        val glass = GlassFactory.createSubtleGlass(context, 8f)
        assertTrue(glass.setState(intArrayOf(state_focused)))
        assertFalse(glass.setState(intArrayOf(state_pressed)))
        assertEquals(glass.focusedStyle, glass.currentStyle)
    }

    @Test
    fun aPresetWithOneLookIsNotStateful() {
        val same = GlassStateStyle(1, 2, 3, 4, 1f, 5, 6, 1f)
        // The second style is a separate instance with the same values as the other three, and the
        // drawable still reports not stateful, so the styles are compared by value.
        val glass = GlassDrawable(1f, 4f, false, same, GlassStateStyle(1, 2, 3, 4, 1f, 5, 6, 1f), same, same)
        assertFalse(glass.isStateful)
    }
}
