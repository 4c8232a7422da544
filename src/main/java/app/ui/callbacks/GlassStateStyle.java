/*
 * Holds the eight values that make up one GlassDrawable look: the fill gradient ends, veil colour,
 * sheen alpha, rim stroke in dp, the two rim colours and rim reach. It compares and hashes by
 * value, and GlassDrawable relies on this in isStateful and onStateChange to decide whether a
 * state changes anything.
 */
package app.ui.callbacks;

public final class GlassStateStyle {
    public final int fillTopColor;
    public final int fillBottomColor;
    public final int veilColor;
    /**
     * GlassDrawable clamps this to 0..255; 0 or less leaves out the sheen.
     */
    public final int topSheenAlpha;
    /**
     * 0 or less turns the rim off, whatever the rim colours are.
     */
    public final float rimStrokeDp;
    public final int rimShineColor;
    public final int rimFaintColor;
    /**
     * Only values up to 0.15 change the rim, because GlassDrawable caps reach there, so the 1.0
     * default acts as 0.15.
     */
    public final float rimReach;

    public GlassStateStyle(int fillTopColor, int fillBottomColor, int veilColor, int topSheenAlpha, float rimStrokeDp, int rimShineColor, int rimFaintColor, float rimReach) {
        this.fillTopColor = fillTopColor;
        this.fillBottomColor = fillBottomColor;
        this.veilColor = veilColor;
        this.topSheenAlpha = topSheenAlpha;
        this.rimStrokeDp = rimStrokeDp;
        this.rimShineColor = rimShineColor;
        this.rimFaintColor = rimFaintColor;
        this.rimReach = rimReach;
    }

    public GlassStateStyle(int fillTopColor, int fillBottomColor, int veilColor, int topSheenAlpha, float rimStrokeDp, int rimShineColor, int rimFaintColor) {
        this(fillTopColor, fillBottomColor, veilColor, topSheenAlpha, rimStrokeDp, rimShineColor, rimFaintColor, 1.0f);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof GlassStateStyle)) {
            return false;
        } else {
            GlassStateStyle style = (GlassStateStyle)other;
            if (this.fillTopColor != style.fillTopColor) {
                return false;
            } else if (this.fillBottomColor != style.fillBottomColor) {
                return false;
            } else if (this.veilColor != style.veilColor) {
                return false;
            } else if (this.topSheenAlpha != style.topSheenAlpha) {
                return false;
            } else if (Float.compare(this.rimStrokeDp, style.rimStrokeDp) != 0) {
                return false;
            } else if (this.rimShineColor != style.rimShineColor) {
                return false;
            } else if (this.rimFaintColor != style.rimFaintColor) {
                return false;
            } else {
                return Float.compare(this.rimReach, style.rimReach) == 0;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Folds all eight fields with multiplier 31; int overflow wraps around, and equal styles
        // still get equal hashes.
        return ((((((this.fillTopColor * 31 + this.fillBottomColor) * 31 + this.veilColor) * 31 + this.topSheenAlpha) * 31 + Float.floatToIntBits(this.rimStrokeDp)) * 31 + this.rimShineColor) * 31 + this.rimFaintColor) * 31 + Float.floatToIntBits(this.rimReach);
    }

    @Override
    public final String toString() {
        return "LiquidGlassStateStyle(fillTopColor=" + this.fillTopColor + ", fillBottomColor=" + this.fillBottomColor + ", veilColor=" + this.veilColor + ", topSheenAlpha=" + this.topSheenAlpha + ", rimStrokeDp=" + this.rimStrokeDp + ", rimShineColor=" + this.rimShineColor + ", rimFaintColor=" + this.rimFaintColor + ", rimReach=" + this.rimReach + ")";
    }
}
