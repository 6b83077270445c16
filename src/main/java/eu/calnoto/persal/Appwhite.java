/*
 * Keeps app-wide state in static fields and helpers that other classes use without an instance:
 * name constants, flags, the last location and the application context. onCreate stores the
 * instance as that context first, and getContextApp makes callers wait until it exists, so the
 * service start and restart paths cannot run ahead of it. restartservices, startservices and
 * startservicesBLES are static synchronized and share the class lock, so one caller's stop and
 * start do not interleave with another caller's start.
 */
package eu.calnoto.persal;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.widget.Toast;

import eu.calnoto.persal.database.Logs;
import eu.calnoto.persal.general.CALNOTOLocation;
import eu.calnoto.persal.services.foreground.FG_BLES;

import java.util.HashMap;

public class Appwhite extends Application {
    public static final String LOG = "log";
    public static final String TAG = "tag";
    public static final String VALUE = "value";
    public static final String NAME = "name";
    public static final String ID = "_id";
    public static final String CREATED = "created";
    public static final String ENABLED = "enabled";
    public static final String ALTTEXT = "ALTTEXT";
    public static final String LIMIT = "1000";
    public static final String TEXT = "text";
    public static final String FILTER_SMS ="FILTER_SEND_SMS";
    public static final String FILTER_CPH ="FILTER_CALL_PHONE" ;
    public static final String filter_click ="FILTER CLICK" ;
    public static final String ADDRESS = "address";

    public static final String SOURCE = "source";
    public static final String FROM = "FROM";
    public static final String DATABASE_NAME = "PADBJCT09.db";
    public static final int DATABASE_VERSION = 6;
    public static SQLiteDatabase sqLiteDatabase;
    public static String PACKAGE_NAME;
    public static final String OPTION = "option";
    public static final String GROUP_KEY2 = "Alarmering";
    public static Boolean SMS_SENDING=false;
    public static Boolean   CALL_SENDING=false;
    public static Context context;
    private static Context contextservices;
    public static Location lastlocation;
    public static final int REQUEST_ENABLE_BT = 1;
    public static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    public static final Integer FOREGROUND_ID_BLES = 1664;
    public static final String ACTION="event";
    private static final HashMap<String, Long> lastChange =new HashMap<String, Long>() ;

    public static String default_silent_start_time ="22:00";
    public static String default_silent_end_time ="08:00" ;
    public static final int HIGH_ALERT = 2;
    public static final int NO_ALERT = 0;

    public static boolean audio= false;

    public static String gpn(){
        return  PACKAGE_NAME;
    }

    /**
     * Passes the text to Logs.d, then shows it as a short toast on the stored context.
     * Toast.makeText throws on a thread without a Looper; the catch matches that exact exception
     * text and hands the message to Logs.i instead, and any other exception's text goes to Logs.e,
     * so no exception reaches the caller.
     */
    public static void inform(String txt) {
        try {
            Logs.d(txt);
            Toast.makeText(context, txt, Toast.LENGTH_SHORT ).show();
        } catch (Exception ex) {
            if (ex.toString().equals("java.lang.NullPointerException: Can't toast on a thread that has not called Looper.prepare()")) {
                Logs.i(txt);
            } else {
                Logs.e(ex.toString());
            }
        }
    }
    /**
     * Ends the whole process with exit status 0 once the message is logged.
     */
    public static void Eindeapp() {
        Logs.i("Einde app");
        System.exit(0);
    }

    /**
     * Stops the FG_BLES service, then starts it again via startservices, which takes the same
     * class lock again; each step waits in getContextApp until the context is set.
     */
    public static synchronized void restartservices() throws InterruptedException {
        Logs.i("restartservices");
        getContextApp().stopService(new Intent(getContextApp(), FG_BLES.class));
        startservices();
    }
     public static void cleardb() {
         inform("CLERDDB");
    }

    @Override
    public  void onCreate() {
        // Stored before anything else, so getContextApp callers stop waiting early. An interrupt
        // from refreshLocation is rethrown wrapped in RuntimeException and leaves onCreate before
        // super.onCreate runs.
        setContextApp(this);
        try {
            CALNOTOLocation.refreshLocation();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }

    public static synchronized void  startservices() throws InterruptedException {
        Logs.d("startservices");
       startservicesBLES();
    }

        public static synchronized void startservicesBLES() throws InterruptedException {
        Logs.d("Starten BLES Services");
        getContextApp().startForegroundService(new Intent(getContextApp(), FG_BLES.class));
       }

    public static void next() {
        Intent intent =new Intent(context,DeviceActivity.class);
        context.startActivity(intent);

    }

    /**
     * Fetches running services with Integer.MAX_VALUE as the limit, so none are cut off, and
     * compares each class name with the full name of serviceClass. Any exception goes to Logs.e
     * and gives false.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = null;
        try {
            manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logs.e(e.toString());

        }
        return false;
    }
    public static void setContextApp(Context contextApp) {
        try {
            Appwhite.context = contextApp;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Blocks the calling thread, checking every 100 ms, until the context is non-null. Example: if
     * it is set 250 ms after the call, the checks at 0, 100 and 200 ms see null, and the one after
     * the third sleep, near 300 ms, returns it. An interrupted sleep is rethrown wrapped in
     * RuntimeException.
     */
    public static Context getContextApp() throws InterruptedException {
        // Wait until the application context has been set
        Context temp = context;
        while (temp == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            temp = context;
        }
        return temp;
    }

}
