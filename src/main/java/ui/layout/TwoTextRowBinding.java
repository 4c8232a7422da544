/*
 * Keeps the container, icon container and two text views of one list row in final fields. Two
 * constructors fill the same fields from arguments given in different orders.
 */
package ui.layout;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class TwoTextRowBinding {
    @NonNull 
    public final LinearLayout rootContainer;

    @NonNull 
    public final LinearLayout iconContainer;

    @NonNull 
    public final TextView titleView;

    @NonNull 
    public final TextView subtitleView;

    public TwoTextRowBinding(@NonNull LinearLayout rootContainer,
            @NonNull LinearLayout iconContainer, @NonNull TextView titleView,
            @NonNull TextView subtitleView) {
        this.rootContainer = rootContainer;
        this.iconContainer = iconContainer;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    /**
     * Gives the same result as the first constructor. The parameter types differ by position, so
     * the overloads don't clash, but the caller must use the order that matches its arguments.
     */
    public TwoTextRowBinding(@NonNull LinearLayout rootContainer,
            @NonNull TextView titleView, @NonNull TextView subtitleView,
            @NonNull LinearLayout iconContainer) {
        this.rootContainer = rootContainer;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.iconContainer = iconContainer;
    }
}
