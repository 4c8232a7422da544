/*
 * Watches device tilt and drops the activity's forced orientation once the device is physically
 * turned to match it, handing rotation back to the system. It acts only on non-TV devices, only
 * while requestedOrientation is non-null, and only when the system auto-rotate setting is on.
 */
package app.ui.callbacks;

import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.mellelia.aurastream.ui.MainActivity;

public final class AutoRotateListener extends OrientationEventListener {
    public final MainActivity activity;

    public AutoRotateListener(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
        if (activity.isTvDevice) return;
        Integer locked = activity.lockedOrientation;
        if (locked == null) return;
        int requested = locked;
        try {
            // If auto-rotate is off or the setting cannot be read, the forced orientation stays in
            // place.
            if (Settings.System.getInt(activity.getContentResolver(), "accelerometer_rotation", 0) != 1) return;
        } catch (Exception e) {
            return;
        }
        // Release the forced orientation once the device is physically turned to match it
        boolean shouldRestore = (requested == 1 && (orientation <= 30 || orientation >= 330))
                || (requested == 2 && ((orientation >= 60 && orientation <= 120) || (orientation >= 240 && orientation <= 300)));
        // Example: with requested 2, an angle of 95 lies in 60..120 and releases the lock, while
        // an angle of 200 matches neither band and keeps it.
        if (shouldRestore) {
            // Clearing the field first makes later events return early until a new orientation is
            // requested.
            activity.lockedOrientation = null;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
