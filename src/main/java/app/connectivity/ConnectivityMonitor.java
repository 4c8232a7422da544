/*
 * Reports whether the device has a connected active network, and queues register and unregister
 * work as ConnectivityTask runnables on AsyncTask's serial executor. That executor runs one task
 * at a time in the order tasks were submitted. A register followed by an unregister therefore
 * always runs in that order, off the calling thread. Each connection check takes the supplier's
 * value and casts it to ConnectivityManager. As Glide's ConnectivityMonitor, it registers when its
 * lifecycle starts and unregisters when it stops.
 */
package app.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.bumptech.glide.manager.ConnectivityMonitor.ConnectivityListener;
import com.bumptech.glide.util.GlideSuppliers.GlideSupplier;

import java.util.concurrent.Executor;

public final class ConnectivityMonitor implements com.bumptech.glide.manager.ConnectivityMonitor {

    public final Context appContext;
    public final GlideSupplier connectivityManager;
    public final ConnectivityListener listener;
    public static final Executor executor = AsyncTask.SERIAL_EXECUTOR;
    /**
     * Both flags are volatile, so a write on one thread is seen by reads on any other thread
     * without locking.
     */
    public volatile boolean connected;
    public volatile boolean registered;

    public final ConnectivityReceiver receiver = new ConnectivityReceiver(0, this);

    public ConnectivityMonitor(Context context, GlideSupplier connectivityManager, ConnectivityListener listener) {
        // Only the application context is kept, so the monitor never holds the caller's own
        // context.
        this.appContext = context.getApplicationContext();
        this.connectivityManager = connectivityManager;
        this.listener = listener;
    }

    @Override
    public final void onStart() {
        register();
    }

    @Override
    public final void onStop() {
        unregister();
    }

    @Override
    public final void onDestroy() {
    }

    public final void register() {
        Runnable registerRunnable = new ConnectivityTask(this, 1);
        executor.execute(registerRunnable);
    }

    public final boolean unregister() {
        Runnable unregisterRunnable = new ConnectivityTask(this, 0);
        executor.execute(unregisterRunnable);

        // Returns true as soon as the task is queued, before it has run.
        return true;
    }

    public final boolean isNetworkConnected() {
        NetworkInfo networkInfo;
        try {
            networkInfo = ((ConnectivityManager) connectivityManager.get()).getActiveNetworkInfo();
        } catch (RuntimeException e) {
            if (Log.isLoggable("ConnectivityMonitor", Log.WARN)) {
                Log.w("ConnectivityMonitor", "Failed to determine connectivity status when connectivity changed", e);
            }
            // A failing lookup counts as connected, not disconnected.
            return true;
        }
        // With no active network the info is null, which counts as disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }

}
