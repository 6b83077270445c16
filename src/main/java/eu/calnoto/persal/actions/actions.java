/*
 * Turns notifications from Bluetooth tags into actions. SendCLICKFrmService compares the UUID of
 * the changed characteristic with two known values. On a button press it reads the device's cbsms
 * and cbtel settings through Devices.cbxx to decide whether to send an SMS, place a call, or both.
 * Battery-level changes are only logged, and any other characteristic is logged and shown through
 * Appwhite.inform. The class also registers and removes a CLICK receiver for the "FILTER CLICK"
 * action.
 */
package eu.calnoto.persal.actions;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import eu.calnoto.persal.Appwhite;
import eu.calnoto.persal.database.Devices;
import eu.calnoto.persal.database.Logs;
import eu.calnoto.persal.receivers.CALL_PHONE;
import eu.calnoto.persal.receivers.CLICK;
import eu.calnoto.persal.receivers.SEND_SMS;

public class actions {
    // Receiver registered by regbles, kept so that unreg can remove the same instance
    private static CLICK clickReceiver;

    /**
     * Passes the tag address straight to SEND_SMS.Send.
     */
    public static void SendSMSBroadcastFrmService(String address) throws InterruptedException {
        SEND_SMS.Send(address);
    }
    /**
     * Passes the tag address straight to CALL_PHONE.Call.
     */
    public static void SendCallPhoneBroadcastFrmService(String address) {
        CALL_PHONE.Call(address);
    }
    /**
     * Each notification is first reported through Appwhite.inform, and then one of the three
     * branches below handles it according to the characteristic UUID.
     */
    public static void SendCLICKFrmService(String address , BluetoothGattCharacteristic characteristic) throws InterruptedException {
        Appwhite.inform("JCT005 001 Received from TAG : " +address );
        // UUID.toString gives lowercase hex, so these literals must stay lowercase to match.
        if (characteristic.getUuid().toString().equals("00002a19-0000-1000-8000-00805f9b34fb")) {
            String Battery_Level = "00002a19-0000-1000-8000-00805f9b34fb";
            Logs.d("JCT005 003 "
                    + Battery_Level + " Battery Battery_Level char change");
        } else if (characteristic.getUuid().toString().equals("0000ffe1-0000-1000-8000-00805f9b34fb")) {
            String Button_Press_Notification = "0000ffe1-0000-1000-8000-00805f9b34fb";
            Logs.d("JCT005 004 "
                    + Button_Press_Notification + " button pres ed on itags");
            Appwhite.inform("JCT005 004 "
                    + Button_Press_Notification + " button pres ed on itags");
                // Boolean.valueOf is true only for the text "true" in any case, so a null or other
                // stored value sends nothing. The two checks are separate, so with both enabled
                // the SMS is sent before the call.
                if(Boolean.valueOf(Devices.cbxx(Appwhite.context,address,"cbsms"))){
                SendSMSBroadcastFrmService(address);}
                if(Boolean.valueOf(Devices.cbxx(Appwhite.context,address,"cbtel"))) {
                SendCallPhoneBroadcastFrmService(address);
            }
        } else  {
            Logs.d("JCT005 010 Received from TAG : " +address   + "=>" + characteristic.getUuid());
            Appwhite.inform("JCT005 010 Received from TAG : " +address   + "=>" + characteristic.getUuid());
        }
    }
    /**
     * Registers the CLICK receiver through regbles, which builds its own filter for "FILTER
     * CLICK".
     */
    public static void SetFilters(){
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(Appwhite.context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FILTER CLICK");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        regbles();
    }
    /**
     * Does nothing when no receiver is stored. Clearing the field makes a second call a no-op
     * instead of unregistering an already removed receiver.
     */
    public static void unreg() {
        if (clickReceiver != null) {
            Appwhite.context.getApplicationContext().unregisterReceiver(clickReceiver);
            clickReceiver = null;
        }
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Calling this again replaces the
     * stored receiver, so unreg removes only the latest one. Both use the application context,
     * which stays the same while Appwhite.context moves to an activity.
     */
    public static void regbles() {
        IntentFilter intentFilter  = new IntentFilter();
        intentFilter.addAction("FILTER CLICK");
        // A new CLICK instance is made on each call and stored for unreg.
        clickReceiver = new CLICK();
        Appwhite.context.getApplicationContext().registerReceiver(clickReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
    }
}
