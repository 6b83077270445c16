/*
 * Keeps the list of runtime permissions the app asks for, finds which of them are not yet granted,
 * requests those, and reacts to the answer. cper checks each entry of reqepers against a context
 * and returns the ones still missing. rper passes such a list to ActivityCompat.requestPermissions
 * with a request code. When the activity given to rper is a SecTool, the answer comes back in its
 * onRequestPermissionsResult.
 */
package eu.calnoto.persal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class SecTool extends AppCompatActivity {

    /**
     * cper checks these entries in this order, and the missing ones keep the same order in the
     * list it returns.
     */
    public static String[] reqepers = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.FOREGROUND_SERVICE_LOCATION,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.POST_NOTIFICATIONS
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Check for each permission result
        boolean allPermissionsGranted = true;
        // With an empty grantResults array the loop does not run, so the flag stays true.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                allPermissionsGranted = false;
                // One denial is enough to decide, so the scan stops at the first one.
                break;
            }
        }

        // The app exits once no requested permission was denied
        if (allPermissionsGranted) {
            System.exit(0);
        }
    }


    /**
     * The value con is the request code that the framework passes back as requestCode in the
     * result callback.
     */
    public static void rper(Activity act, ArrayList<String> p, int con) {
        try {
            // The list is copied into an array because requestPermissions takes a String array.
            String[] missing = p.toArray(new String[p.size()]);
            for (String sd : missing) {
                Log.d("sec", "string is " + sd);
            }
            ActivityCompat.requestPermissions(act, missing, con);
        } catch (Exception e) {
            Log.e("sec", e.toString());
            // The failure is logged and then rethrown unchecked, so the caller still sees it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a new list on each call, and an empty list means every entry of reqepers is granted.
     */
    public static ArrayList<String> cper(Context context) {
        ArrayList<String> missingPermissions = new ArrayList<>();
        for (String s : reqepers) {
            if (ActivityCompat.checkSelfPermission(context, s) != PackageManager.PERMISSION_GRANTED) {
                Log.d("sec", "No permission granted " + s);
                missingPermissions.add(s);
            } else {
                Log.d("sec", "Permission granted " + s);
            }
        }
        return missingPermissions;
    }

    /**
     * Ends the whole process at once with status 0, the same call the result handler makes.
     */
    public static void Eindeapp(){
        System.exit(0);

}
}
