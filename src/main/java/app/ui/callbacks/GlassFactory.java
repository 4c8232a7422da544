/*
 * Builds preset GlassDrawable objects and can turn on window blur. Each factory reads the display
 * density and creates GlassStateStyle values whose arguments are, in order: fill top, fill bottom,
 * veil, sheen alpha, rim stroke dp, rim shine, rim faint and rim reach. These are passed to
 * GlassDrawable as the default, focused, selected and pressed styles, in that order.
 */
package app.ui.callbacks;

import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public final class GlassFactory {

    public static void applyWindowBlur(Window window) {
        if (window == null) return;
        // The blur radius setters exist only from API 31, so older devices and a null window leave
        // the window unchanged.
        if (Build.VERSION.SDK_INT < 31) return;
        // Any Throwable from these window calls is swallowed, and the window keeps whatever the
        // calls got through before it.
        try {
            window.addFlags(4);
            final WindowManager.LayoutParams lp = window.getAttributes();
            lp.setBlurBehindRadius(32);
            window.setAttributes(lp);
            window.setBackgroundBlurRadius(32);
        } catch (Throwable ignored) {
        }
    }

    public static GlassDrawable createDefaultGlass(Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        final GlassStateStyle defaultStyle = new GlassStateStyle(-2062148050, -1811016672, 251658239, 14, 1.0f, 1509949439, 419430399, 1.0f);
        final GlassStateStyle hover = new GlassStateStyle(-1289604790, -1038671306, 788529151, 28, 1.6f, -335544321, 1174405119, 1.0f);
        // One hover style serves focused, selected and pressed, so each of these states gives the
        // same look.
        return new GlassDrawable(density, 20.0f, false, defaultStyle, hover, hover, hover);
    }

    public static GlassDrawable createLargeGlass(Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        final GlassStateStyle defaultStyle = new GlassStateStyle(-1726999266, -1425404394, 184549375, 13, 1.0f, 1560281087, 352321535, 1.0f);
        final GlassStateStyle hover = new GlassStateStyle(-1205982400, -1005380565, 754974719, 28, 1.6f, -218103809, 1174405119, 1.0f);
        // With pill set, cornerRadius ignores the 999dp radius and always uses half the shorter
        // side.
        return new GlassDrawable(density, 999.0f, true, defaultStyle, hover, hover, hover);
    }
    
    public static GlassDrawable createSubtleGlass(Context context, float radiusDp) {
        final float density = context.getResources().getDisplayMetrics().density;
        // An all-zero style draws nothing: every colour has alpha 0, sheen alpha 0 skips the sheen
        // and a 0 stroke turns the rim off, so the drawable stays invisible until it is selected
        // or focused.
        final GlassStateStyle defaultStyle = new GlassStateStyle(0, 0, 0, 0, 0.0f, 0, 0, 1.0f);
        final GlassStateStyle selectedStyle = new GlassStateStyle(-1944377797, -1726866903, 419430399, 16, 1.15f, -1929379841, 587202559, 1.0f);
        final GlassStateStyle focusedStyle = new GlassStateStyle(-1390136241, -1172823242, 738197503, 26, 1.5f, -335544321, 1090519039, 1.0f);
        // focusedStyle is passed twice, so pressed looks the same as focused.
        return new GlassDrawable(density, radiusDp, false, defaultStyle, focusedStyle, selectedStyle, focusedStyle);
    }
    
    public static GlassDrawable createDarkGlass(Context context, float radiusDp) {
        final float density = context.getResources().getDisplayMetrics().density;
        final GlassStateStyle defaultStyle = new GlassStateStyle(-1726999266, -1425404394, 150994943, 11, 0.95f, 1442840575, 318767103, 1.0f);
        final GlassStateStyle focusedStyle = new GlassStateStyle(-1205982400, -1005380565, 687865855, 26, 1.5f, -335544321, 1040187391, 1.0f);
        final GlassStateStyle selectedStyle = new GlassStateStyle(-1390927050, -1206839258, 486539263, 18, 1.25f, -1493172225, 654311423, 1.0f);
        return new GlassDrawable(density, radiusDp, false, defaultStyle, focusedStyle, selectedStyle, focusedStyle);
    }
    
    public static GlassDrawable createPanelGlass(Context context, float radiusDp) {
        final float density = context.getResources().getDisplayMetrics().density;
        final GlassStateStyle defaultStyle = new GlassStateStyle(0, 0, 0, 0, 0.0f, 0, 0, 1.0f);
        final GlassStateStyle selectedStyle = new GlassStateStyle(-2061884104, -1810753242, 385875967, 14, 1.1f, -2130706433, 536870911, 1.0f);
        final GlassStateStyle focusedStyle = new GlassStateStyle(-1507708598, -1290395597, 654311423, 22, 1.45f, -419430401, 956301311, 1.0f);
        return new GlassDrawable(density, radiusDp, false, defaultStyle, focusedStyle, selectedStyle, focusedStyle);
    }

    public static GlassDrawable createCompactGlass(Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        // Reach values of 0.75 and 0.80 are above the 0.15 cap in applyStyle, so both give the
        // same 0.075 stops as a reach of 1.0.
        final GlassStateStyle defaultStyle = new GlassStateStyle(-1508829406, -1257566440, 150994943, 12, 0.95f, 1392508927, 318767103, 0.75f);
        final GlassStateStyle hover = new GlassStateStyle(-1172427968, -955048917, 654311423, 24, 1.45f, -419430401, 956301311, 0.80f);
        return new GlassDrawable(density, 20.0f, false, defaultStyle, hover, hover, hover);
    }

    public static GlassDrawable createFlatGlass(Context context, float radiusDp) {
        final float density = context.getResources().getDisplayMetrics().density;
        final GlassStateStyle style = new GlassStateStyle(
                -233826782,
                -150335977,
                184549375,
                16,
                1.1f,
                1811939327,
                419430399,
                0.65f
        );
        // The same style for all four states makes isStateful return false, so state changes never
        // alter this drawable.
        return new GlassDrawable(density, radiusDp, false, style, style, style, style);
    }

    public static GlassDrawable createToolbarGlass(Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        final GlassStateStyle style = new GlassStateStyle(
                -1726999266,
                -1425404394,
                150994943,
                12,
                0.95f,
                1392508927,
                318767103,
                1.0f
        );
        // As in createFlatGlass, one style covers every state; the radius is fixed at 18dp.
        return new GlassDrawable(density, 18.0f, false, style, style, style, style);
    }

    /**
     * The caller picks the fill and rim shine colours for the default and the focused look. Veil,
     * sheen, stroke and faint colour stay fixed, the radius is always 14dp, and selected and
     * pressed share the focused style.
     */
    public static GlassDrawable createCustomGlass(
            Context context,
            int fillTopColor,
            int fillBottomColor,
            int focusedFillTopColor,
            int focusedFillBottomColor,
            int rimShineColor,
            int focusedRimShineColor
    ) {
        final float density = context.getResources().getDisplayMetrics().density;
        final GlassStateStyle defaultStyle = new GlassStateStyle(
                fillTopColor,
                fillBottomColor,
                117440511,
                12,
                0.95f,
                rimShineColor,
                352321535,
                1.0f
        );
        final GlassStateStyle focusedStyle = new GlassStateStyle(
                focusedFillTopColor,
                focusedFillBottomColor,
                419430399,
                24,
                1.5f,
                focusedRimShineColor,
                956301311,
                1.0f
        );
        return new GlassDrawable(density, 14.0f, false, defaultStyle, focusedStyle, focusedStyle, focusedStyle);
    }
}
