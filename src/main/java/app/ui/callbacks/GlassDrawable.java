/*
 * Paints a layered rounded rectangle whose look comes from one of four GlassStateStyle values,
 * picked by the focused, pressed and selected states. applyStyle rebuilds the fill, sheen and rim
 * gradients for the current style in a unit square, and updateShaderMatrices stretches them onto
 * the current bounds, so the second must run after the first whenever the style or the bounds
 * change. onBoundsChange also rebuilds the rounded clip path, and draw paints fill, veil, clipped
 * top sheen and rim in that order from this cached state.
 */
package app.ui.callbacks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.util.Objects;

import kotlin.ranges.RangesKt;

public final class GlassDrawable extends Drawable {
    public LinearGradient fillGradient;
    public LinearGradient sheenGradient;
    public LinearGradient rimGradient;
    public final float density;
    public final float radiusDp;
    public final boolean pill;
    public final GlassStateStyle defaultStyle;
    public final GlassStateStyle focusedStyle;
    public final GlassStateStyle selectedStyle;
    public final GlassStateStyle pressedStyle;
    /**
     * Always one of the four styles given to the constructor, starting as the default.
     */
    public GlassStateStyle currentStyle;
    public final Paint fillPaint;
    public final Paint veilPaint;
    public final Paint sheenPaint;
    public final Paint rimPaint;
    public final RectF bounds;
    /**
     * Holds the top band of the bounds that the sheen is drawn into; set in updateShaderMatrices.
     */
    public final RectF sheenRect;
    public final RectF rimRect;
    public final Path clipPath;
    /**
     * Shared by all three gradients and overwritten before each use.
     */
    public final Matrix matrix;

    public GlassDrawable(float density, float radiusDp, boolean pill, GlassStateStyle defaultStyle, GlassStateStyle focusedStyle, GlassStateStyle selectedStyle, GlassStateStyle pressedStyle) {
        super();
        this.density = density;
        this.radiusDp = radiusDp;
        this.pill = pill;
        this.defaultStyle = defaultStyle;
        this.focusedStyle = focusedStyle;
        this.selectedStyle = selectedStyle;
        this.pressedStyle = pressedStyle;
        // Must be set before applyStyle, which reads it.
        this.currentStyle = defaultStyle;
        this.fillPaint = new Paint(1);
        this.veilPaint = new Paint(1);
        this.sheenPaint = new Paint(1);
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        this.rimPaint = paint;
        this.bounds = new RectF();
        this.sheenRect = new RectF();
        this.rimRect = new RectF();
        this.clipPath = new Path();
        this.matrix = new Matrix();
        // Bounds are still empty here, so scaling the gradients waits for onBoundsChange.
        applyStyle();
    }

    public final void applyStyle() {
        final boolean shouldRim;
        GlassStateStyle style = currentStyle;
        this.fillGradient = new LinearGradient((float) 0, (float) 0, (float) 0, (float) 1, style.fillTopColor, style.fillBottomColor, Shader.TileMode.CLAMP);
        fillPaint.setShader(fillGradient);
        veilPaint.setColor(style.veilColor);
        // The sheen paint keeps the drawable's alpha, which scales the veil colour's own alpha.
        veilPaint.setAlpha(Color.alpha(style.veilColor) * sheenPaint.getAlpha() / 255);
        // Sheen alpha is clamped to 0..255, so 300 becomes 255 and -5 becomes 0.
        sheenGradient = new LinearGradient((float) 0, (float) 0, (float) 0, (float) 1, Color.argb(RangesKt.coerceIn(style.topSheenAlpha, 0, 255), 255, 255, 255), 16777215, Shader.TileMode.CLAMP);
        sheenPaint.setShader(sheenGradient);
        final float baseStroke = style.rimStrokeDp;
        Paint paint = rimPaint;
        if (baseStroke <= 0.0f) shouldRim = false;
        else shouldRim = !(Color.alpha(style.rimShineColor) <= 0 && Color.alpha(style.rimFaintColor) <= 0);
        // A zero stroke width is the off switch that updateShaderMatrices and draw test, so no rim
        // is drawn.
        if (!shouldRim) {
            paint.setStrokeWidth(0.0f);
            rimGradient = null;
            paint.setShader(null);
            return;
        }
        // Reach is capped at 0.15 and then halved: a reach of 1.0 gives 0.075, so the colour stops
        // are 0, 0.075, 0.925 and 1.
        final float reach = RangesKt.coerceAtMost(style.rimReach, 0.15f) * 0.5f;
        paint.setStrokeWidth(baseStroke * density);
        final int shine = style.rimShineColor;
        final int faint = style.rimFaintColor;
        // Diagonal rim: shine at both corners, faint in between
        rimGradient = new LinearGradient((float) 0, (float) 0, (float) 1, (float) 1, new int[]{shine, faint, faint, shine}, new float[]{0.0f, reach, 1.0f - reach, 1.0f}, Shader.TileMode.CLAMP);
        paint.setShader(rimGradient);
    }

    /**
     * Returns at most half the shorter side, and a pill always takes that maximum. For 200x80
     * bounds the cap is 40, so radiusDp 20 gives 40 at density 2 and is cut from 60 to 40 at
     * density 3.
     */
    public final float cornerRadius(RectF in) {
        final float maxRadius = Math.min(in.width(), in.height()) / 2f;
        if (pill) return maxRadius;
        return Math.min(radiusDp * density, maxRadius);
    }

    // Gradients are built in a unit square and scaled onto the current bounds
    public final void updateShaderMatrices() {
        final float w = bounds.width();
        final float h = bounds.height();
        if (w <= 0.0f || h <= 0.0f) return;
        // Scaling before translating maps the unit square onto the bounds, with (0,0) at the top
        // left and (1,1) at the bottom right.
        matrix.setScale(w, h);
        matrix.postTranslate(bounds.left, bounds.top);
        if (fillGradient != null) fillGradient.setLocalMatrix(matrix);
        // The sheen band is 38% of the height and at least 1px: a height of 80px gives 30.4px.
        final float sheenHeight = RangesKt.coerceAtLeast(h * 0.38f, 1.0f);
        sheenRect.set(bounds.left, bounds.top, bounds.right, bounds.top + sheenHeight);
        matrix.setScale(w, sheenHeight);
        matrix.postTranslate(bounds.left, bounds.top);
        if (sheenGradient != null) sheenGradient.setLocalMatrix(matrix);
        if (rimPaint.getStrokeWidth() > 0.0f && rimGradient != null) {
            final float strokeWidth = rimPaint.getStrokeWidth();
            // Insetting by half the stroke keeps the centred stroke inside the bounds; a 3px
            // stroke insets 1.5px on each side.
            final float inset = strokeWidth / 2f;
            rimRect.set(bounds);
            rimRect.inset(inset, inset);
            // The floor of 1 keeps the scale from reaching zero when the inset rect is tiny.
            matrix.setScale(RangesKt.coerceAtLeast(rimRect.width(), 1.0f), RangesKt.coerceAtLeast(rimRect.height(), 1.0f));
            matrix.postTranslate(rimRect.left, rimRect.top);
            if (rimGradient != null) rimGradient.setLocalMatrix(matrix);
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        if (bounds.isEmpty()) return;
        final float radius = cornerRadius(bounds);
        // Each layer is drawn only when it can show something; a fill whose two colours both have
        // alpha 0 is skipped.
        if (Color.alpha(currentStyle.fillTopColor) > 0 || Color.alpha(currentStyle.fillBottomColor) > 0) canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        if (Color.alpha(currentStyle.veilColor) > 0) canvas.drawRoundRect(bounds, radius, radius, veilPaint);
        if (currentStyle.topSheenAlpha > 0) {
            // The sheen is a plain rectangle clipped to the rounded path from onBoundsChange, so
            // its top corners follow the radius.
            final int count = canvas.save();
            canvas.clipPath(clipPath);
            canvas.drawRect(sheenRect, sheenPaint);
            canvas.restoreToCount(count);
        }
        if (rimPaint.getStrokeWidth() > 0.0f && rimRect.width() > 0.0f && rimRect.height() > 0.0f) {
            final float strokeWidth = rimPaint.getStrokeWidth();
            // The rim radius shrinks by half the stroke so the stroke's outer edge meets the
            // fill's corner; radius 40 with a 3px stroke gives 38.5, and it never goes below 0.
            final float rimRadius = RangesKt.coerceAtLeast(radius - strokeWidth / 2f, 0.0f);
            canvas.drawRoundRect(rimRect, rimRadius, rimRadius, rimPaint);
        }
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        veilPaint.setAlpha(Color.alpha(currentStyle.veilColor) * alpha / 255);
        sheenPaint.setAlpha(alpha);
        rimPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        veilPaint.setColorFilter(colorFilter);
        sheenPaint.setColorFilter(colorFilter);
        rimPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public final boolean isStateful() {
        // Returns false when all four styles are equal by value, because then no state can change
        // the look.
        return !Objects.equals(focusedStyle, defaultStyle) || !Objects.equals(selectedStyle, defaultStyle) || !Objects.equals(pressedStyle, defaultStyle);
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
        final float radius = cornerRadius(this.bounds);
        clipPath.reset();
        clipPath.addRoundRect(this.bounds, radius, radius, Path.Direction.CW);
        updateShaderMatrices();
    }

    @Override
    public final boolean onStateChange(int[] stateSet) {
        boolean focused = false;
        boolean selected = false;
        boolean pressed = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_focused) focused = true;
            else if (state == android.R.attr.state_selected) selected = true;
            else if (state == android.R.attr.state_pressed) pressed = true;
        }
        // Focus wins over pressed, pressed over selected
        final GlassStateStyle next = focused ? focusedStyle : pressed ? pressedStyle : selected ? selectedStyle : defaultStyle;
        // The comparison is by value, so a different style object with the same fields counts as
        // no change and returns false without a redraw.
        if (Objects.equals(next, currentStyle)) return false;
        currentStyle = next;
        applyStyle();
        // applyStyle makes new gradients in unit space, so without this step they would paint at
        // unit scale.
        updateShaderMatrices();
        invalidateSelf();
        return true;
    }
}
