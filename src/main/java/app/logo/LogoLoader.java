package app.logo;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestOptions;
import com.mellelia.aurastream.R;

import app.ui.callbacks.RoundOutlineProvider;

/** Loads a channel logo into its slot; a channel without a logo, or whose logo fails, shows the placeholder. */
public final class LogoLoader {
    private LogoLoader() {
    }

    /**
     * Loads url at width by height pixels into logo, padded by paddingDp. fit keeps the whole
     * logo visible; a radius rounds the pedestal's corners. The logo is described by the channel
     * name.
     */
    public static void loadLogo(ImageView logo, FrameLayout pedestal, String name, String url, int width, int height,
            float paddingDp, boolean fit, Float radiusDp) {
        int padding = Math.round(paddingDp * logo.getResources().getDisplayMetrics().density);
        logo.setPadding(padding, padding, padding, padding);
        logo.setScaleType(fit ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        logo.setContentDescription(name);
        if (radiusDp != null) {
            pedestal.setOutlineProvider(new RoundOutlineProvider(1, radiusDp));
            pedestal.setClipToOutline(true);
        }
        if (url == null || url.trim().isEmpty()) {
            Glide.with(logo).clear(logo);
            logo.setImageResource(R.drawable.ic_logo_placeholder);
            return;
        }
        Glide.with(logo)
                .load(url.trim())
                .apply(new RequestOptions()
                        .override(width, height)
                        .set(HttpGlideUrlLoader.TIMEOUT, 8000)
                        .set(GifOptions.DISABLE_ANIMATION, true)
                        .placeholder(R.drawable.ic_logo_placeholder)
                        .error(R.drawable.ic_logo_placeholder))
                .into(logo);
    }
}
