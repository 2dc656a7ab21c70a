/*
 * Gets one device location for an activity, preferring the network provider over GPS and using a
 * cached last-known fix when there is one, otherwise asking LocationManager for a single update.
 * The companion requestLocation creates a helper that holds the activity weakly and registers it
 * for lifecycle callbacks. It installs a listener that reports fixes through Callback and posts a
 * timeout on the helper's main-thread handler that reports failure if no fix has arrived. When
 * that activity is destroyed, the helper removes its update request, clears pending handler posts
 * and unregisters itself.
 */
package com.sysator.cicada.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.sysator.cicada.CicadaApp
import java.io.IOException
import java.lang.ref.WeakReference

class LocationHelper private constructor(private val activityRef: WeakReference<Activity>) :
    ActivityLifecycleCallbacksAdapter() {
    /**
     * Stays null until the companion requestLocation installs one, and both requestLocation and
     * removeRequest return early while it is null.
     */
    private var listener: LocationListener? = null
    /**
     * Timeout posts go through this handler so onActivityDestroyed can drop them all with one
     * call.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onActivityDestroyed(activity: Activity) {
        // Lifecycle callbacks arrive for every activity of the application, so cleanup runs only
        // for the activity this helper was created with.
        if (activityRef.get() === activity) {
            removeRequest()
            handler.removeCallbacksAndMessages(null)
            activity.application.unregisterActivityLifecycleCallbacks(this)
        }
    }

    /**
     * With a cached fix, the listener is called synchronously here, before the companion posts its
     * timeout. Without permission it returns quietly, leaving the timeout to report failure.
     */
    fun requestLocation() {
        if (listener == null) {
            return
        }
        val context = CicadaApp.getMyApplicationContext()
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        val location = locationByDefault
        if (location == null) {
            // A null looper delivers the single update on the calling thread's looper, which is
            // the main thread when called from an activity.
            locationManager.requestSingleUpdate(createDefaultCriteria(), listener!!, null)
        } else {
            listener?.onLocationChanged(location)
        }
    }

    fun removeRequest() {
        if (listener == null) {
            return
        }
        val context = CicadaApp.getMyApplicationContext()
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager.removeUpdates(listener!!)
    }

    private val locationByDefault: Location?
        get() = getLocation(enableProvider)

    private fun getLocation(provider: String?): Location? {
        if (provider.isNullOrBlank()) {
            return null
        }
        val context = CicadaApp.getMyApplicationContext()
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }

        return if (locationManager.isProviderEnabled(provider)) {
            // Can still be null when the provider has no cached fix, which makes requestLocation
            // fall back to a fresh single update.
            locationManager.getLastKnownLocation(provider)
        } else {
            null
        }
    }

    /**
     * LocationManager picks a provider matching these settings: fine accuracy at low power, with
     * no cost, speed, bearing or altitude.
     */
    private fun createDefaultCriteria(): Criteria {
        val criteria = Criteria()
        criteria.accuracy = Criteria.ACCURACY_FINE
        criteria.isSpeedRequired = false
        criteria.isCostAllowed = false
        criteria.isBearingRequired = false
        criteria.isAltitudeRequired = false
        criteria.powerRequirement = Criteria.POWER_LOW
        return criteria
    }

    /**
     * Network wins when both are usable, and null makes getLocation return null without querying
     * anything.
     */
    private val enableProvider: String?
        get() = if (isNetWorkLocationEnable()) {
            LocationManager.NETWORK_PROVIDER
        } else if (isGPSEnable()) {
            LocationManager.GPS_PROVIDER
        } else {
            null
        }

    interface Callback {
        fun success(helper: LocationHelper, location: Location)
        fun failed(helper: LocationHelper)
    }

    open class LocationListenerAdapter : LocationListener {
        override fun onLocationChanged(location: Location) {
            LogUtils.e("onLocationChanged", location.toString())
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
            LogUtils.e("onStatusChanged", provider)
        }

        override fun onProviderEnabled(provider: String) {
            LogUtils.e("onProviderEnabled", provider)
        }

        override fun onProviderDisabled(provider: String) {
            LogUtils.e("onProviderDisabled", provider)
        }
    }

    companion object {
        fun isLocationEnable(): Boolean {
            return isGPSEnable() || isNetWorkLocationEnable()
        }

        fun isGPSEnable(): Boolean {
            val locationManager =
                CicadaApp.getMyApplicationContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }

        fun isNetWorkLocationEnable(): Boolean {
            val locationManager =
                CicadaApp.getMyApplicationContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // The network provider counts as usable only if NetworkUtils also reports a working
            // connection.
            return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    && NetworkUtils.isNetworkValid()
        }

        /**
         * Retry has a default but timeout does not, so a caller omitting retry must pass timeout
         * by name.
         */
        fun requestLocation(
            activity: Activity,
            callback: Callback,
            retry: Int = 0,
            timeout: Long
        ) {
            val locationHelper = LocationHelper(WeakReference(activity))
            activity.application.registerActivityLifecycleCallbacks(locationHelper)
            // Both flags are shared by the request lambda, the timeout post and the listener, and
            // all of them run on the main thread.
            var isRequest = false
            var retryTimes = retry
            val handler = locationHelper.handler
            val request = {
                locationHelper.requestLocation()
                // Reports failure if no location has arrived once the timeout elapses
                handler.postDelayed({
                    // A fix that arrived before the delay suppresses the failure, and otherwise
                    // the pending single update is cancelled first.
                    if (!isRequest) {
                        locationHelper.removeRequest()
                        callback.failed(locationHelper)
                    } else {
                        handler.removeCallbacks(null)
                    }
                }, timeout)
            }
            // Always true for the helper created above, so each call gets its own listener bound
            // to this callback.
            if (locationHelper.listener == null) {
                locationHelper.listener = object : LocationListenerAdapter() {
                    override fun onLocationChanged(location: Location) {
                        super.onLocationChanged(location)
                        isRequest = true
                        retryTimes = 0
                        callback.success(locationHelper, location)
                    }

                    override fun onProviderEnabled(provider: String) {
                        super.onProviderEnabled(provider)
                        // Counts down per provider-enabled event, for example retry = 3
                        // re-requests twice (3→2, 2→1) and stops on the third (→0). Each
                        // re-request posts a further timeout. With the default 0, the first event
                        // goes to -1 and removes the request.
                        retryTimes--
                        if (retryTimes > 0) {
                            request.invoke()
                        } else {
                            locationHelper.removeRequest()
                        }
                    }
                }
            }
            request.invoke()
        }

    }

    /**
     * Returns the administrative area of the first geocoder match, or null for a null location, no
     * match, or an IOException.
     */
    fun getAddressByLocation(location: Location?): String? {
        if (location == null) {
            return null
        }
        val geocoder = Geocoder(CicadaApp.getMyApplicationContext())
        try {
            val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
            val address = addresses.getOrNull(0)
            return address?.adminArea
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }
}
