/*
 * Holds the views of one card: a content layout, overlay and footer groups, a media container, two
 * images, two texts and a divider. Two constructors fill the same final fields. They differ in
 * argument order and in the container types they accept, so one binding class can be built from
 * either set of containers.
 */
package ui.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class CardLayoutBinding {
    @NonNull 
    public final LinearLayout contentLayout;

    /**
     * This field and footerGroup are typed as ViewGroup so they can hold the LinearLayouts from
     * the first constructor or the FrameLayouts from the second; code needing layout-specific
     * calls must cast.
     */
    @NonNull 
    public final ViewGroup overlayGroup;

    @NonNull 
    public final ViewGroup footerGroup;

    @NonNull 
    public final FrameLayout mediaContainer;

    @NonNull 
    public final ImageView thumbnail;

    @NonNull 
    public final ImageView badge;

    @NonNull 
    public final TextView titleText;

    @NonNull 
    public final TextView subtitleText;

    @NonNull 
    public final View divider;

    public CardLayoutBinding(@NonNull LinearLayout contentLayout, @NonNull LinearLayout overlayGroup,
            @NonNull LinearLayout footerGroup, @NonNull FrameLayout mediaContainer,
            @NonNull ImageView thumbnail, @NonNull ImageView badge, @NonNull TextView titleText,
            @NonNull TextView subtitleText, @NonNull View divider) {
        this.contentLayout = contentLayout;
        this.overlayGroup = overlayGroup;
        this.footerGroup = footerGroup;
        this.mediaContainer = mediaContainer;
        this.thumbnail = thumbnail;
        this.badge = badge;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.divider = divider;
    }

    /**
     * Takes mediaContainer first and expects FrameLayouts for the overlay and footer groups. Three
     * arguments are FrameLayouts and two are TextViews, so swapping same-typed arguments compiles
     * but wires the wrong view.
     */
    public CardLayoutBinding(@NonNull FrameLayout mediaContainer,
            @NonNull FrameLayout overlayGroup, @NonNull LinearLayout contentLayout,
            @NonNull ImageView thumbnail, @NonNull ImageView badge,
            @NonNull FrameLayout footerGroup, @NonNull TextView titleText, @NonNull TextView subtitleText,
            @NonNull View divider) {
        this.mediaContainer = mediaContainer;
        this.overlayGroup = overlayGroup;
        this.contentLayout = contentLayout;
        this.thumbnail = thumbnail;
        this.badge = badge;
        this.footerGroup = footerGroup;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.divider = divider;
    }
}
