/*
 * Checks and requests runtime permissions from one fixed list. cper returns the entries of
 * reqepers that are not yet granted, in list order. rper hands such a list to the system request
 * dialog with a caller-chosen request code. The system later delivers the answer to the activity
 * that made the request. When that activity is a SecTool, onRequestPermissionsResult calls
 * Appwhite.Eindeapp if no result was denied, whatever the request code.
 */
package eu.calnoto.persal.general;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import eu.calnoto.persal.Appwhite;
import eu.calnoto.persal.database.Logs;

import java.util.ArrayList;

public class SecTool extends AppCompatActivity {

    /**
     * cper walks this array in order, so this order is also the order of the returned list and of
     * the request.
     */
    public static String[] reqepers = {

            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADMIN,
            "android.permission.POST_NOTIFICATIONS"

    };


    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean allGranted = true;
        // Any PERMISSION_DENIED clears the flag. An empty result array leaves it true.
        for (int j : grantResults) {
            if (j == PackageManager.PERMISSION_DENIED) {
                allGranted = false;
            }
        }

        // With any denial nothing further happens here; only the full grant path continues.
        if (allGranted) {
            Appwhite.Eindeapp();
        }
    }

    //  Toevoegen permissions in code.
    public static void rper(Activity act, ArrayList<String> pers, int permissioncode) {
        try {

            // The list is copied to an array and each name is logged before the request.
            String[] s = pers.toArray(new String[pers.size()]);
            for (int i = 0; i < s.length; i++) {
                Logs.i("string is " + s[i]);
            }
            // Asynchronous: the answer comes later through the activity's
            // onRequestPermissionsResult with the same request code.
            ActivityCompat.requestPermissions(act, s, permissioncode);
        } catch (Exception e) {
            Logs.e(e.toString());
            // The exception is logged and then rethrown wrapped, so callers see a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    //Controleer geclaimde permissions en geef terug welke nog nodig zijn
    //@return permissions welke ingevuld moeten worden door gebruiker

    public static ArrayList<String> cper(Context context) {
        // An empty result means every listed permission is already granted.
        ArrayList<String> toAskUser = new ArrayList<>();
        for (String perdoor : reqepers) {
            if (ActivityCompat.checkSelfPermission(context, perdoor) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                Logs.i("No permission granted " + perdoor);

                toAskUser.add(perdoor);
            } else
                Logs.i("Permission granted " + perdoor);
        }
        return toAskUser;
    }
}
