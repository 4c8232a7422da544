/*
 * Applies a registration change for the monitor's connectivity receiver as one Runnable, keeping
 * the monitor's registered flag in step so repeated requests have no further effect.
 */
package app.connectivity;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

/** Registers (action 1) or unregisters (action 0) the monitor's receiver, as one queued step. */
public final class ConnectivityTask implements Runnable {
    public final ConnectivityMonitor monitor;
    public final int action;

    public ConnectivityTask(ConnectivityMonitor monitor, int action) {
        this.monitor = monitor;
        this.action = action;
    }

    @Override
    public void run() {
        ConnectivityMonitor monitor = this.monitor;
        // Any action other than 1 takes the unregister branch, not only 0.
        if (action == 1) {
            // A second register request returns early, so the receiver is never added twice.
            if (monitor.registered) {
                return;
            }
            // The flag is refreshed before registering, giving the receiver a current baseline for
            // its first comparison.
            monitor.connected = monitor.isNetworkConnected();
            monitor.appContext.registerReceiver(monitor.receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            monitor.registered = true;
        } else if (monitor.registered) {
            monitor.appContext.unregisterReceiver(monitor.receiver);
            monitor.registered = false;
        }
    }
}
