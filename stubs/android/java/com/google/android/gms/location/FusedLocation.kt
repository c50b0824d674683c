// Stand-in for Google Play services location, a device service that no host here runs: only the
// members LocationHelper calls, answered from Android's LocationManager (GPS provider).
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
}

class LocationRequest private constructor(val intervalMillis: Long) {
    /**
     * The priority is dropped here, unlike Play services; only the interval reaches
     * LocationManager.
     */
    class Builder(private val priority: Int, private val intervalMillis: Long) {
        /**
         * Both settings are ignored here, so updates go on until removeLocationUpdates, whereas
         * Play services stops after the max update count.
         */
        fun setWaitForAccurateLocation(wait: Boolean) = this
        fun setMaxUpdates(maxUpdates: Int) = this
        fun build() = LocationRequest(intervalMillis)
    }
}

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}
}

class LocationResult(private val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()
}

class FusedLocationProviderClient(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    // As the real client does, a refusal (no permission, no provider) fails the task instead of throwing.
    val lastLocation: Task<Location?>
        get() {
            try {
                return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER))
            } catch (e: Exception) {
                return Tasks.forException(e)
            }
        }

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void?> {
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.intervalMillis, 0f, listener, looper)
        } catch (e: Exception) {
            return Tasks.forException(e)
        }
        listeners[callback] = listener
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
        listeners.remove(callback)?.let { manager.removeUpdates(it) }
        return Tasks.forResult(null)
    }
}
