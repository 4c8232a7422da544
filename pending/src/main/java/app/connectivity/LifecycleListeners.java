/*
 * Passes onStart, onStop and onDestroy on to every LifecycleObserver in a weakly held set, calling
 * each observer's matching method in turn. The set is backed by a WeakHashMap. An observer whose
 * only reference is this set can be garbage collected, and after that it is simply no longer
 * called.
 */
package app.connectivity;

import app.lifecycle.LifecycleObserver;
import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleListeners implements LifecycleCallbacks {

    public final Set lifecycleListeners = Collections.newSetFromMap(new WeakHashMap());

    @Override
    public final void onStart() {
        // The loop walks the list from CollectionUtils.snapshot by index, not the set itself, and
        // that result must be an ArrayList or the cast throws. The set defines no order, and an
        // observer that throws stops the calls to the rest.
        ArrayList listeners = (ArrayList) CollectionUtils.snapshot(lifecycleListeners);
        int index = 0;
        while (index < listeners.size()) {
            int nextIndex = index + 1;

            LifecycleObserver listener = (LifecycleObserver) listeners.get(index);

            listener.onStart();

            index = nextIndex;
        }
    }

    @Override
    public final void onStop() {
        ArrayList listeners = (ArrayList) CollectionUtils.snapshot(lifecycleListeners);

        int index = 0;
        while (index < listeners.size()) {

            int nextIndex = index + 1;
            LifecycleObserver listener = (LifecycleObserver) listeners.get(index);

            listener.onStop();

            index = nextIndex;
        }
    }

    @Override
    public final void onDestroy() {

        ArrayList listeners = (ArrayList) CollectionUtils.snapshot(lifecycleListeners);

        int index = 0;
        while (index < listeners.size()) {

            int nextIndex = index + 1;
            LifecycleObserver listener = (LifecycleObserver) listeners.get(index);

            listener.onDestroy();

            index = nextIndex;
        }
    }
}
