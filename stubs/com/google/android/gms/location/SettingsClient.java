// Stand-in for the Google Play services location client, which only forwards to the Google Play
// services app; this one answers from the platform's LocationManager. See README.md.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = context.getSystemService(LocationManager.class);
    }

    /** Succeeds when location, and the provider of each request, is switched on. */
    public Task<Void> checkLocationSettings(LocationSettingsRequest request) {
        boolean on = locationManager.isLocationEnabled();
        for (LocationRequest locationRequest : request.locationRequests) {
            on &= locationManager.isProviderEnabled(LocationRequest.provider(locationRequest.priority));
        }
        return on ? Tasks.forResult(null) : Tasks.forException(new IllegalStateException("Location is switched off"));
    }
}
