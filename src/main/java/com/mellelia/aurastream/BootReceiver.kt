package com.mellelia.aurastream

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import com.mellelia.aurastream.ui.MainActivity

/**
 * Opens the player when the device has booted, if the user turned boot start on (the flag that
 * MainActivity.setAutoStartOnBoot keeps in device-protected storage, readable before unlock) and
 * the app may still draw over other apps, which starting an activity from the background needs.
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED && intent.action != Intent.ACTION_LOCKED_BOOT_COMPLETED) return
        val storage = if (Build.VERSION.SDK_INT >= 24) context.createDeviceProtectedStorageContext() else context
        if (!storage.getSharedPreferences("aura_stream_prefs", 0).getBoolean("auto_start_boot", false)) return
        if (!Settings.canDrawOverlays(context)) return
        context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
