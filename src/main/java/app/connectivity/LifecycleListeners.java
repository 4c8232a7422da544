/*
 * Passes onStart, onStop and onDestroy on to every LifecycleListener in a weakly held set, calling
 * each observer's matching method in turn. The set is backed by a WeakHashMap. An observer whose
 * only reference is this set can be garbage collected, and after that it is simply no longer
 * called.
 */
package app.connectivity;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleListeners implements LifecycleListener {

    public final Set lifecycleListeners = Collections.newSetFromMap(new WeakHashMap());

    @Override
    public final void onStart() {
        // The loop walks the list from Util.getSnapshot by index, not the set itself, and
        // that result must be an ArrayList or the cast throws. The set defines no order, and an
        // observer that throws stops the calls to the rest.
        ArrayList listeners = (ArrayList) Util.getSnapshot(lifecycleListeners);
        int index = 0;
        while (index < listeners.size()) {
            int nextIndex = index + 1;

            LifecycleListener listener = (LifecycleListener) listeners.get(index);

            listener.onStart();

            index = nextIndex;
        }
    }

    @Override
    public final void onStop() {
        ArrayList listeners = (ArrayList) Util.getSnapshot(lifecycleListeners);

        int index = 0;
        while (index < listeners.size()) {

            int nextIndex = index + 1;
            LifecycleListener listener = (LifecycleListener) listeners.get(index);

            listener.onStop();

            index = nextIndex;
        }
    }

    @Override
    public final void onDestroy() {

        ArrayList listeners = (ArrayList) Util.getSnapshot(lifecycleListeners);

        int index = 0;
        while (index < listeners.size()) {

            int nextIndex = index + 1;
            LifecycleListener listener = (LifecycleListener) listeners.get(index);

            listener.onDestroy();

            index = nextIndex;
        }
    }
}
