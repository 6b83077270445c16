/*
 * Subscribes to repeating fused location fixes and keeps the newest one in the shared
 * Appwhite.lastlocation field. refreshLocation builds the request and passes it to the settings
 * client for a check. It then returns early when neither location permission is held, and
 * otherwise registers an anonymous callback. The callback logs every fix and compares it with the
 * stored one. It shows a shortened message only when latitude or longitude changed. The first fix
 * finds no stored location, so it is logged and stored with no message.
 */
package eu.calnoto.persal.general;

import static eu.calnoto.persal.Appwhite.getContextApp;
import static eu.calnoto.persal.Appwhite.inform;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

import eu.calnoto.persal.Appwhite;
import eu.calnoto.persal.database.Logs;

import java.util.Objects;

public class CALNOTOLocation {

    /**
     * Starts high-accuracy location updates. Each fix is logged and becomes Appwhite.lastlocation,
     * and the user is told only when a fix's place differs from the previous one's. Callbacks run
     * on the calling thread's looper.
     */
    public static void refreshLocation() throws InterruptedException {

        // The desired interval 3,600,000 ms is one hour; the minimum of 600,000 ms lets fixes
        // arrive as often as every ten minutes.
        LocationRequest locationRequest = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 3_600_000)
                .setMinUpdateIntervalMillis(600_000).build();

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(getContextApp());
        // The returned task is not listened to, so the request below goes ahead whatever the check
        // finds.
        settingsClient.checkLocationSettings(locationSettingsRequest);

        // Either fine or coarse permission is enough to go on; the method returns without
        // registering only when both are missing.
        if (ActivityCompat.checkSelfPermission(getContextApp(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContextApp(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return ;
        }

        LocationServices.getFusedLocationProviderClient(getContextApp()).requestLocationUpdates(locationRequest, new LocationCallback() {
            @Override
            public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
            }

            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                // getLastLocation gives the newest fix in the batch; requireNonNull throws if the
                // result holds none.
                onLocationChanged(Objects.requireNonNull(locationResult.getLastLocation()));
            }

            private void onLocationChanged(Location lastlocation) {
                // Keeps the first four characters of each coordinate, e.g. 52.0907 becomes "52.0"
                // and -4.321 becomes "-4.3"; a shorter one, such as "5.0", stays whole.
                String latitude = Double.toString(lastlocation.getLatitude());
                String longitude = Double.toString(lastlocation.getLongitude());
                String informmessage = "Updated Location: " + latitude.substring(0, Math.min(4, latitude.length())) + "," + longitude.substring(0, Math.min(4, longitude.length()));
                String logmessage = "Lo=>" + latitude + "," + longitude;

                // A null stored location means this is the first fix; it is stored below without
                // informing the user.
                if (!(Appwhite.lastlocation == null)) {
                    // The comparison is exact on doubles, so 52.09070 changing to 52.09071 still
                    // informs, even though both show as "52.0".
                    if (Appwhite.lastlocation.getLatitude() != lastlocation.getLatitude() || Appwhite.lastlocation.getLongitude() != lastlocation.getLongitude()) {

                        inform(informmessage);
                    }
                }
                Logs.i(logmessage);
                // Stored after the comparison so that the next fix is compared against this one.
                Appwhite.lastlocation = lastlocation;
            }
        }, Looper.myLooper());
    }


}
