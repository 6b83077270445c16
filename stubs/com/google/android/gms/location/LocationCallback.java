// Stand-in for the Google Play services location client, which only forwards to the Google Play
// services app; this one answers from the platform's LocationManager. See README.md.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
