/*
 * Sends an alarm text with a map navigation link to the phone number stored for a device address.
 * Send asks for a current high-accuracy fix and returns at once. On success, the listener on the
 * main executor reads the number and extra text and builds "loctie " plus the map URL. When no
 * fresh fix comes, the last known location is used instead. If that is also missing, a fixed
 * no-location text goes out. SEND does every actual send.
 */
package eu.calnoto.persal.receivers;

import android.location.Location;
import android.telephony.SmsManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnSuccessListener;

import eu.calnoto.persal.Appwhite;
import eu.calnoto.persal.database.JCTPref;
import eu.calnoto.persal.database.Logs;

import java.util.Objects;

public class SEND_SMS {

    /**
     * Coordinates are appended as "lat,long", e.g. destination=52.0907,5.1214.
     */
    static String mapsurl_base = "https://www.google.com/maps/dir/?api=1&dir_action=navigate&destination=";

    /**
     * Returns as soon as the location request is started; the message goes out later from a
     * listener, so callers cannot learn whether it was sent.
     */
    public static void Send(String address) throws InterruptedException {


        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(Appwhite.context);

        // Asks for a fresh high-accuracy fix. The token is never cancelled, so the request runs
        // until the provider answers; a failed request counts as no fresh fix.
        fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, new CancellationTokenSource().getToken()).continueWith(task -> task.isSuccessful() ? task.getResult() : null).addOnSuccessListener(Appwhite.getContextApp().getMainExecutor(), new OnSuccessListener<Location>() {
            public void onSuccess(Location location) {
                // Both stored values are read when the fix arrives, not when Send is called.
                String smsextratext = JCTPref.fromDB("smsextratext", address);

                String telnumber = JCTPref.fromDB("smsnumber", address);

                    if (location != null) {

                        // Full double precision is used, unlike the shortened text shown
                        // elsewhere, e.g. "52.0907,5.1214".
                        String latlong = location.getLatitude() + "," + location.getLongitude();

                        String maps = mapsurl_base  + latlong;
                        String locatie = "loctie " + maps;



                        // Extra text goes on its own line unless it equals the empty string; a
                        // null value is not equal to it and would be appended as "null".
                        if (!Objects.equals(smsextratext, "")) {
                            SEND(telnumber, (locatie + "\n" + smsextratext));
                        } else SEND(telnumber, locatie);
                    } else {

                        String message_400= "Geen actuele locatie Beschikbaar";

                        if (!Objects.equals(smsextratext, "")) {

                            String pers_alarm =  message_400 +  "\n" + smsextratext;
                        }

                        //catch laatste locatie
                        fusedLocationClient.getLastLocation().continueWith(task -> task.isSuccessful() ? task.getResult() : null).addOnSuccessListener(Appwhite.context.getMainExecutor(), new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {

                                try {

                                    // The last known location is used as it comes, with no age
                                    // check; when it is also null, the fixed no-location text is
                                    // sent with the extra text after a space.
                                    if (location != null) {
                                        {
                                            String latlong = location.getLatitude() + "," + location.getLongitude();

                                            String maps = mapsurl_base   + latlong;
                                            String locatie = "loctie " + maps;
                                            String pers_alarm = locatie;

                                            if (!Objects.equals(smsextratext, "")) {

                                                pers_alarm = pers_alarm + "\n" + smsextratext;
                                            }


                                            SEND(telnumber, pers_alarm);


                                        }

                                    } else SEND(telnumber, "PERSONEN ALARM2 Geen locatie Beschikbaar " + smsextratext);
                                } catch (Exception e) {
                                    // If the exception has no message, requireNonNull throws here
                                    // and the lines below do not run.
                                    Logs.e(Objects.requireNonNull(e.getMessage()));
                                    Appwhite.inform(e.toString());
                                    // A short fixed text replaces the alarm after a failure while
                                    // building or sending it.
                                    SEND(telnumber, "GL");
                                }


                            }
                        });


                    }


                }

        });

    }



                        /**
                         * Sends through the default SMS subscription, in as many parts as the text
                         * needs, without sent or delivery intents, so no delivery result is
                         * reported. A send that fails is logged and shown to the user.
                         */
                        private static void SEND(String telnumber, String pers_alarm) {
                            try {
                                SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId());
                                // A null service-centre argument selects the default centre.
                                smsManager.sendMultipartTextMessage(telnumber, null, smsManager.divideMessage(pers_alarm), null, null);
                            } catch (Exception e) {
                                Logs.e(e.toString());
                                Appwhite.inform(e.toString());
                            }
                        }


}
