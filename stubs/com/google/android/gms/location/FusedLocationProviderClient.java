// Stand-in for the Google Play services location client, which only forwards to the Google Play
// services app; this one answers from the platform's LocationManager. See README.md.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class FusedLocationProviderClient {
    private final Context context;
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.context = context;
        locationManager = context.getSystemService(LocationManager.class);
    }

    /** Like the platform, the client serves only an app that holds a location permission. */
    private boolean permitted() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Hands each fix to the callback on the looper, at the request's intervals. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        android.location.LocationRequest platformRequest = new android.location.LocationRequest.Builder(request.intervalMillis)
                .setMinUpdateIntervalMillis(request.minUpdateIntervalMillis)
                .build();
        locationManager.requestLocationUpdates(LocationRequest.provider(request.priority), platformRequest, new Handler(looper)::post,
                location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location))));
        return Tasks.forResult(null);
    }

    /** A fresh fix, or null when none comes in time; fails without a location permission. */
    public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
        if (!permitted()) {
            return Tasks.forException(new SecurityException("no location permission"));
        }
        TaskCompletionSource<Location> result = new TaskCompletionSource<>();
        CancellationSignal signal = new CancellationSignal();
        cancellationToken.onCanceledRequested(signal::cancel);
        locationManager.getCurrentLocation(LocationRequest.provider(priority), signal, Runnable::run, result::trySetResult);
        return result.getTask();
    }

    /** The newest location that any provider knows, or null; fails without a location permission. */
    public Task<Location> getLastLocation() {
        if (!permitted()) {
            return Tasks.forException(new SecurityException("no location permission"));
        }
        Location last = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getElapsedRealtimeNanos() > last.getElapsedRealtimeNanos())) {
                last = location;
            }
        }
        return Tasks.forResult(last);
    }
}
