/*
 * Sends the same broadcast again and again for one device and action. runTimer reads the repeat
 * interval for that device and action from JCTPref. It then schedules a Timer task that fires at
 * once and again after every interval. Each run posts to the Handler so the broadcast leaves from
 * the thread that called runTimer. That broadcast carries the given action string with "address"
 * and "source" extras.
 */
package eu.calnoto.persal.general;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import eu.calnoto.persal.database.JCTPref;
import eu.calnoto.persal.database.Logs;

import java.util.Timer;
import java.util.TimerTask;

public class TimerBroadcast30 {


    public void runTimer (Integer delay, Integer period, String BroadcastString , String DeviceAddress, String DeviceAction, Context context  ) {
        // A Handler made this way binds to the calling thread's looper, so runTimer must be called
        // on a thread that has one.
        final Handler handler  = new Handler();
        final Timer timer   = new Timer();
        TimerTask doAsyncTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception from the reads or the send is logged, and the timer keeps
                        // repeating.
                        try {
                            JCTPref.gettimer_single_click_repeat(context, DeviceAddress, DeviceAction);
                            JCTPref.getTimerCounter(DeviceAddress);
                            Intent intent = new Intent (BroadcastString);
                            intent.putExtra("address", DeviceAddress);
                            intent.putExtra("source", DeviceAction);
                            context.sendBroadcast(intent);

                        } catch (Exception e) {
                            Logs.e(e.getMessage());
                        }
                    }
                });
            }
        };
        Integer intervall = JCTPref.gettimer_single_click_repeat_intervall(context, DeviceAddress, DeviceAction);

        Integer timer_single_click_repeat =    JCTPref.gettimer_single_click_repeat(context, DeviceAddress, DeviceAction);
        // Zero initial delay sends the first broadcast at once; Timer.schedule rejects an interval
        // of zero or less, and a null Integer fails when unboxed.
        timer.schedule(doAsyncTask, 0, intervall); // repeat every intervall ms


    }

}
