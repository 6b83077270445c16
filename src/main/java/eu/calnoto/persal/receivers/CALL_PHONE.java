/*
 * Calls the phone number stored as "telnumber" for a device address through TelecomManager,
 * starting with the speaker on. Any exception, such as a SecurityException when the call
 * permission is missing, is logged and not passed on.
 */
package eu.calnoto.persal.receivers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.TelecomManager;

import eu.calnoto.persal.Appwhite;
import eu.calnoto.persal.database.JCTPref;
import eu.calnoto.persal.database.Logs;

public class CALL_PHONE  {

    public static void Call(String address ) {
        try {

            TelecomManager tm = (TelecomManager)Appwhite.context.getSystemService(Context.TELECOM_SERVICE );

            String data =  JCTPref.fromDB("telnumber", address  );
            // The stored text goes in as the scheme-specific part of a tel: URI, so it must be a
            // dialable number.
            Uri uri = Uri.fromParts("tel", data, null); //This will be predefined number to call

            Bundle extras = new Bundle();
            extras.putBoolean( TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE, true);
            tm.placeCall( uri, extras);
        }
        catch (Exception e){
            Logs.e(e.getLocalizedMessage());
        }
    }
}
