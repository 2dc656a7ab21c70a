/*
 * Hands a list of file paths to the media scanner one at a time: scan connects, each connection or
 * completion callback scans the next path by index, and the completion after the last path
 * disconnects. Destruction of the given activity ends the connection and unregisters the lifecycle
 * callbacks.
 */
package com.sysator.cicada.tools.calculator

import android.app.Activity
import android.media.MediaScannerConnection
import android.net.Uri
import com.sysator.cicada.utils.ActivityLifecycleCallbacksAdapter

class ScannerWithOutCallback(
    private val activity: Activity,
    private val files: List<String>
) : ActivityLifecycleCallbacksAdapter(), MediaScannerConnection.MediaScannerConnectionClient {
    private val scanner = MediaScannerConnection(activity, this)
    private var nextPath = 0

    fun scan() {
        activity.application.registerActivityLifecycleCallbacks(this)
        scanner.connect()
    }

    private fun scanNextPath() {
        // With an empty list this disconnects right after connecting.
        if (nextPath >= files.size) {
            scanner.disconnect()
            return
        }
        scanner.scanFile(files[nextPath], null)
        nextPath++
    }

    override fun onMediaScannerConnected() {
        scanNextPath()
    }

    // uri is null when the scan of a file failed
    override fun onScanCompleted(path: String, uri: Uri?) {
        // Stops advancing once the activity has been destroyed and the scanner disconnected.
        if (scanner.isConnected) {
            scanNextPath()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity == this.activity && scanner.isConnected)
            scanner.disconnect()
        if (activity == this.activity)
            activity.application.unregisterActivityLifecycleCallbacks(this)
    }
}
