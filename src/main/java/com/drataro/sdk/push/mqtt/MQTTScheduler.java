/*
 * Keeps a recurring wake-up for the MQTT connection. Each setSchedule call registers a one-shot
 * alarm ten minutes ahead, and the alarm broadcasts MQTT.RESTART to RestartReceiver, which calls
 * setSchedule again. Both methods build matching PendingIntents, so cancelSchedule can find the
 * alarm and a new schedule replaces the old one instead of adding a second.
 */
package com.drataro.sdk.push.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;

public class MQTTScheduler {
    private static MQTTScheduler instance;
    /**
     * 1000 * 60 * 10 = 600000 ms, or ten minutes.
     */
    public static final long DEFAULT_SCHEDULE_TIME = 1000 * 60 * 10;

    private MQTTScheduler() {
    }

    public static MQTTScheduler getInstance() {
        if (instance == null) {
            instance = new MQTTScheduler();
        }
        return instance;
    }

    public void setSchedule(final Context context) {
        long wakeTime = System.currentTimeMillis() + DEFAULT_SCHEDULE_TIME;
        CLog.d("AlarmManager Schedule next alarm at " + DateUtil.getMillisecondsToDate(wakeTime));

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int currentAPIVersion = Build.VERSION.SDK_INT;
        try {
            // Uses the most precise call each API level offers: from API 23 the alarm can fire
            // during Doze idle, API 19 to 22 get exact timing, and older levels use set().
            if (currentAPIVersion >= Build.VERSION_CODES.M) {
                CLog.d("Alarm scheule using setExactAndAllowWhileIdle");
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wakeTime, makePendingIntent(context));
            } else {
                if (currentAPIVersion >= Build.VERSION_CODES.KITKAT) {
                    CLog.d("Alarm scheule using setExact");
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, wakeTime, makePendingIntent(context));
                } else {
                    CLog.d("set Alarm");
                    alarmManager.set(AlarmManager.RTC_WAKEUP, wakeTime, makePendingIntent(context));
                }
            }
        } catch (Exception e) {
            CLog.e(e.getMessage());
        }
    }

    public void cancelSchedule(final Context context) {
        CLog.d("Schedule is canceled");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            PendingIntent pendingIntent = makePendingIntent(context);
            alarmManager.cancel(pendingIntent);
        }
    }

    private PendingIntent makePendingIntent(final Context context) {
        Intent intent = new Intent(context, RestartReceiver.class);
        intent.setAction("MQTT.RESTART");
        // Request code 0 with the same component and action makes every PendingIntent built here
        // match, and FLAG_UPDATE_CURRENT reuses the existing one.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
