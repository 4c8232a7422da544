/*
 * Keeps the monitor's connected flag current from connectivity broadcasts and tells the monitor's
 * listener, on the main thread, only when the value flips. ConnectivityTask sets the same flag
 * just before registering the receiver, so the first broadcast is compared against a fresh value.
 */
package app.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/** On a connectivity broadcast, checks the network again and tells the listener when that changed. */
public final class ConnectivityReceiver extends BroadcastReceiver {
    public final int kind;
    public final ConnectivityMonitor monitor;

    public ConnectivityReceiver(int kind, ConnectivityMonitor monitor) {
        this.kind = kind;
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityMonitor monitor = this.monitor;
        // The old value is read before the recheck, so a broadcast that leaves the state
        // unchanged, such as connected to connected, posts nothing.
        boolean wasConnected = monitor.connected;
        monitor.connected = monitor.isNetworkConnected();
        if (wasConnected != monitor.connected) {
            boolean connected = monitor.connected;
            // The new value is copied into a local, so the posted lambda reports this broadcast's
            // result even if a later broadcast changes monitor.connected before it runs.
            new Handler(Looper.getMainLooper()).post(() -> monitor.listener.onConnectivityChanged(connected));
        }
    }
}
