/*
 * Delivers one latitude/longitude pair to a callback through the fused location provider.
 * getLocation first asks for the cached last location. If that is null or the lookup fails,
 * requestSingleUpdate starts a high-accuracy request capped at one update. That request
 * unregisters its listener on the first result and reports 0.0, 0.0 when the result holds no
 * location.
 */
package com.mobile.soa

import android.content.Context
import android.util.Log
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

object LocationHelper {

    private const val TAG = "LocationHelper"

    fun getLocation(context: Context, callback: (Double, Double) -> Unit) {
        val fused = LocationServices.getFusedLocationProviderClient(context)

        // 1) Try lastLocation first
        Log.d(TAG, "Try get lastLocation")
        // A null cached fix and a failed lookup both fall back to an active single update, so the
        // callback still gets a chance to run.
        fused.lastLocation
            .addOnSuccessListener { last ->
                if (last != null) {
                    Log.d(TAG, "lastLocation OK: ${last.latitude}, ${last.longitude}")
                    callback(last.latitude, last.longitude)
                } else {
                    Log.d(TAG, "lastLocation NULL \u2192 request GPS update")
                    requestSingleUpdate(context, callback)
                }
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "lastLocation FAILED", e)
                // A failure takes the same fallback as a null result instead of reporting the
                // error to the caller.
                requestSingleUpdate(context, callback)
            }
    }

    private fun requestSingleUpdate(
        context: Context,
        callback: (Double, Double) -> Unit
    ) {
        val fused = LocationServices.getFusedLocationProviderClient(context)

        // The 1000 ms interval matters little because setMaxUpdates(1) stops after the first
        // result. setWaitForAccurateLocation holds that result back until an accurate fix is
        // available.
        val request = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            1000
        )
            .setWaitForAccurateLocation(true)
            .setMaxUpdates(1)
            .build()

        Log.d(TAG, "Requesting ACTIVE GPS location")

        // Passing the main looper means onLocationResult, and with it the callback, runs on the
        // main thread.
        fused.requestLocationUpdates(
            request,
            object : LocationCallback() {
                override fun onLocationResult(result: LocationResult) {
                    // Here this is the anonymous LocationCallback. Removing it first detaches the
                    // listener before the result is handled.
                    fused.removeLocationUpdates(this)
                    val loc = result.lastLocation
                    if (loc != null) {
                        Log.d(TAG, "GPS FIX OK: ${loc.latitude}, ${loc.longitude}")
                        callback(loc.latitude, loc.longitude)
                    } else {
                        Log.e(TAG, "GPS FIX FAILED \u2192 return 0")
                        // A result without a location is still reported, as 0.0, 0.0, rather than
                        // leaving the callback uncalled.
                        callback(0.0, 0.0)
                    }
                }
            },
            context.mainLooper
        )
    }
}
