/*
 * Opens one MQTT session per start command, using the server URI and the app user ID that PMSUtil
 * stores, and stops itself when the session finishes or no user ID exists. For MQTT.START and
 * MQTT.FORCE_START it also briefly wakes the screen with a wake lock, which wakeUpHandler releases
 * thirty seconds later. onDestroy asks any current MQTTBinder child to cancel its listener.
 * Because the service is not sticky, restarts come from RestartReceiver and its alarm rather than
 * from the system.
 */
package com.drataro.sdk.push.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;

import java.net.URI;
import java.net.URISyntaxException;

public class MQTTService extends Service {

    /**
     * Extra key that carries the start action string from RestartReceiver or MQTTStarter.
     */
    public static final String INTENT_ACTION = "intentAction";

    private URI serverUri;
    /**
     * Most recent non-null start intent, kept so the connection callbacks can stop this service
     * with it.
     */
    private Intent serviceIntent;

    private PowerManager.WakeLock wakeLock;
    private final int WAKEUP_HANDLER_ID = 34590;
    /**
     * 1000 * 30 = 30000 ms, how long the screen wake lock is held before the handler releases it.
     */
    private final long WAKEUP_INTERVAL = 1000 * 30;
    private final long STOP_INTERVAL = 1000 * 60;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        CLog.i("onCreate()");
        super.onCreate();

        try {
            // If parsing fails, serverUri stays null and onStartCommand tries to parse it again.
            serverUri = new URI(PMSUtil.getMQTTServerUrl(getApplicationContext()));
        } catch (URISyntaxException e) {
            CLog.e(e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CLog.i("onStartCommand()");
        try {
            if (serverUri == null) {
                serverUri = new URI(PMSUtil.getMQTTServerUrl(getApplicationContext()));
            }
            // URI.getPort returns -1 when the URL has no explicit port, and that -1 is passed to
            // MQTTBinder unchanged.
            String scheme = serverUri.getScheme();
            String host = serverUri.getHost();
            int port = serverUri.getPort();
            if (intent != null) {
                serviceIntent = intent;
                String receivedAction = intent.getStringExtra(INTENT_ACTION);
                CLog.i("receivedAction : " + receivedAction);
                if ("MQTT.START".equals(receivedAction) || "MQTT.FORCE_START".equals(receivedAction)) {
                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeUpHandler.removeMessages(WAKEUP_HANDLER_ID);
                        wakeLock.release();
                    }
                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                            "myapp:mywakelocktag");
                    // Each start creates a new lock object; a lock from a previous start still
                    // held is released before it is replaced.
                    if (!pm.isScreenOn()) {
                        // The lock is acquired only while the screen is off, and with
                        // ACQUIRE_CAUSES_WAKEUP acquiring it turns the screen on dimmed.
                        wakeLock.acquire();
                        // release the wake lock after WAKEUP_INTERVAL
                        wakeUpHandler.sendEmptyMessageDelayed(WAKEUP_HANDLER_ID, WAKEUP_INTERVAL);
                    }
                }
            }
            String appUserId = PMSUtil.getAppUserId(getApplicationContext());
            // A null or empty user ID skips the connection entirely and goes to the else branch,
            // which stops the service.
            if(!TextUtils.isEmpty(appUserId)) {
                MQTTBinder.newInstance(getApplicationContext())
                        .withInfo(appUserId, scheme, host, port)
                        .start(new MQTTBinder.IMQTTServiceCallback() {
                            @Override
                            public void onConnect(MQTTBinder.ConnectInfo child) {
                                child.closeToAfterMillisecond(120L);
                            }

                            @Override
                            public void onFailure(Throwable ex) {
                                CLog.w("[[ onFailure ]] " + ex.getMessage());
                            }

                            @Override
                            public void onFinish() {
                                try {
                                    CLog.w("[[ onFinish ]]");
                                    // Any exception from stopping is swallowed so it cannot escape
                                    // the callback.
                                    stopService(serviceIntent);
                                } catch (Exception e) {
                                }
                            }
                        });
            } else {
                try {
                    CLog.w("AppUserId is null, Please DeviceCert first");
                    stopService(serviceIntent);
                } catch (Exception e) {}
            }
        } catch (Exception e) {
            // Any failure, including a malformed server URL, is only logged, and the method still
            // returns normally.
            CLog.e(e.getMessage());
        }

        // If the process is killed, the system does not recreate the service; a new start must
        // come from RestartReceiver.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Asks the current MQTTBinder child, if there is one, to cancel its listener; any
            // exception is ignored so destruction always completes.
            if (MQTTBinder.getInstance().getChild() != null) {
                MQTTBinder.getInstance().getChild().cancelListener();
            }
        } catch (Exception e) {
        }
        CLog.i("onDestroy()");
    }

    /**
     * Created with no looper argument, so it runs on the thread that constructs the service; the
     * delayed WAKEUP_HANDLER_ID message from onStartCommand releases the screen wake lock.
     */
    private Handler wakeUpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WAKEUP_HANDLER_ID:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (wakeLock != null && wakeLock.isHeld()) {
                                wakeLock.release();
                            }
                        }
                    });
                    // Drops any other queued release messages, so one release covers all of them.
                    removeMessages(WAKEUP_HANDLER_ID);
                    break;
            }
        }
    };
}
