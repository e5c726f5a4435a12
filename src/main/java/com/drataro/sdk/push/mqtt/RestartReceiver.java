/*
 * Decides on each broadcast whether the MQTT service should run: it runs only when both the
 * private flag and the MQTT flag are "Y" and the action is a start, restart or boot action. In
 * that case it schedules the next ten-minute alarm and starts MQTTService, going through
 * MQTTStarter on O and later; otherwise it cancels the alarm.
 */
package com.drataro.sdk.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;

public class RestartReceiver extends BroadcastReceiver implements IPMSConsts {

    private static final String TAG = "MQTTBinder";

    private boolean isHigherThenOreo = false;
    private boolean canStartService = false;

    @Override
    public synchronized void onReceive(final Context context, final Intent intent) {
        if(intent == null) {
            CLog.d(TAG, "RestartReceiver intent is null");
            return;
        }
        CLog.d(TAG, "RestartReceiver " + intent);
        String action = intent.getAction();
        MQTTScheduler scheduler = MQTTScheduler.getInstance();
        if(action == null) {
            CLog.d(TAG, "RestartReceiver intent action is null");
            return;
        }

        CLog.i("RestartReceiver privateFlag : " + PMSUtil.getPrivateFlag(context) + " mqttFlag : "+ PMSUtil.getMQTTFlag(context));
        if(PMSUtil.getPrivateFlag(context).equals("Y") && PMSUtil.getMQTTFlag(context).equals("Y")) {
            // Any other action leaves canStartService unset by this call.
            if (action.equals("MQTT.FORCE_START")
                    || action.equals("MQTT.START")
                    || action.equals("MQTT.RESTART")
                    || action.equals("android.intent.action.BOOT_COMPLETED")) {
                canStartService = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    isHigherThenOreo = true;
                }
            }
        }

        if(canStartService) {
            // Because every accepted broadcast reschedules, including the MQTT.RESTART sent by the
            // alarm itself, the ten-minute cycle keeps running.
            scheduler.setSchedule(context);
            if (action.equals("MQTT.FORCE_START")) {
                CLog.d(TAG, "PushReceiver->RestartReceiver->MQTTService");
            } else if (action.equals("MQTT.START")) {
                CLog.d(TAG, "DeviceCert->RestartReceiver->MQTTService");
            } else if (action.equals("MQTT.RESTART")) {
                CLog.d(TAG, "AlarmScheduler->RestartReceiver->MQTTService");
            }

            Intent service = new Intent(context, MQTTService.class);
            // The action travels as the INTENT_ACTION extra so MQTTService can decide whether to
            // wake the screen.
            service.putExtra(MQTTService.INTENT_ACTION, action);

            try {
                // From O onward, background startService calls are restricted, so an activity is
                // launched and it starts the service instead.
                if (isHigherThenOreo) {
                    Intent starter = new Intent(context, MQTTStarter.class);
                    // NEW_TASK is required to start an activity from a receiver's context, and
                    // NO_ANIMATION hides the brief activity.
                    starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    starter.putExtra(MQTTService.INTENT_ACTION, action);
                    context.startActivity(starter);
                } else {
                    context.startService(service);
                }
            } catch (Exception e) {
                CLog.e("service is not started! " + e.getMessage());
            }
        } else {
            scheduler.cancelSchedule(context);
        }
    }
}
