/*
 * The launch screen: it stops a second launcher instance, locks phones to portrait, creates the
 * notification channels, and on first run shows a consent dialog before it starts `KephInit`.
 * `KephInit` reports back through an `InitServiceCallback`. Status text is posted to the `message`
 * view. A state-1 error offers retry or exit. On success the activity registers with `GCMService`,
 * whose completion opens `SlideFrameActivity` and finishes this screen. `kephInit` is assigned
 * before any path can call `start()`, because the dialog button, the retry button and the
 * else-branch all use that field.
 */
package com.pelbenex.epub;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.SlideFrameActivity;
import com.soltetor.viewer.service.GCMService;
import com.soltetor.viewer.service.KephInit;
import com.soltetor.viewer.task.TaskListener;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.android.BFARelease;
import kr.co.beltevan.android.view.dialog.BFAAlert;
import kr.co.pelbenex.ebook.service.InitService;
import kr.co.pelbenex.ebook.service.book.IN3Book;

public class KephActivity extends Activity {

    /**
     * Holds the activity so the alert inside the anonymous callback gets an activity context,
     * since `this` there is the callback.
     */
    private Context ctx;
    private TextView message;
    /**
     * Kept as a field so the consent button and the retry button can call `start()` again on the
     * same instance.
     */
    private KephInit kephInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 중복생성 막기.
        if (!isTaskRoot()) {
            // If this instance is not the task root yet was started from the launcher with
            // ACTION_MAIN, a task for the app already exists. It finishes and returns before any
            // setup, so init does not run twice.
            Intent i = getIntent();
            String action = i.getAction();
            if (i.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                if (action != null && action.equals(Intent.ACTION_MAIN)) {
                    Log.e(KephActivity.class.getName(), "finishing app because launch context is wrong.");
                    finish();
                    return;
                }
            }
        }

        ctx = this;

        //앱 Log
        BFARelease.isLogEnabled = false;

        //태블릿 여부
        if (BFADevice.isTablet(getApplicationContext()) == false) {
            // Only non-tablets are locked to portrait; tablets keep whatever orientation the
            // manifest or sensor gives.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_keph);
        // Must be found before `KephInit` starts, because `state()` writes into this view.
        message = (TextView) findViewById(R.id.message);

        //android version O이상에서 notification channel 생성
        initNotificationChannel();

        // Created on the main thread in `onCreate`, so the `setText` posted in `state()` always
        // runs on the thread that owns the views, whichever thread calls the callback.
        final Handler handler = new Handler();
        kephInit = new KephInit(getApplicationContext(), new InitService.InitServiceCallback() {

            public void success() {
                // `getClass()` here is the anonymous callback class, so the log tag is that
                // class's name, not `KephActivity`'s.
                Log.d(getClass().getName(), "SoltetorInitService Success");
                resigterGCM();
            }

            public void progress(int state, Integer progress) {
                Log.d(getClass().getName(), "SoltetorInitService Progress state[" + state + "]");
            }

            public void state(final String text) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        message.setText(text);
                    }
                });
            }

            public void error(int state, String message) {
                Log.d(getClass().getName(), "SoltetorInitService Error message[" + message + "]");
                // Only state 1 shows an alert; every other error state is just logged and the
                // screen stays as it is.
                if (state == 1) {
                    BFAAlert alert = BFAAlert.alert(ctx,
                            getString(R.string.main_network_failed));
                    alert.setPositive(getString(R.string.main_exit));
                    alert.setNegative(getString(R.string.main_retry));
                    alert.setOnAlertClickListener(new BFAAlert.OnAlertClickListener() {
                        public void onClick(BFAAlert.ButtonType buttonType) {
                            // NEGATIVE carries the "retry" label and restarts the same `KephInit`;
                            // POSITIVE carries "exit" and closes the activity.
                            if (buttonType == BFAAlert.ButtonType.NEGATIVE) {
                                kephInit.start();
                            } else if (buttonType == BFAAlert.ButtonType.POSITIVE) {
                                KephActivity.this.finish();
                            }
                        }
                    });
                    alert.show();
                }
            }
        });

        final Dialog dialog = new Dialog(this);
        // Until this flag is stored as true, init waits for the user to confirm the permission
        // notice.
        if (Yes24PrefrenceManager.getInstance(KephActivity.this).getBoolean("KEY_USER_PERMISSION_CONFIRM") == false) {
            View dialogView = getLayoutInflater().inflate(R.layout.user_permissiong, null);
            dialogView.findViewById(R.id.tv_user_permission_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is saved before `start()`, so later launches go straight to the
                    // else-branch.
                    Yes24PrefrenceManager.getInstance(KephActivity.this).setBoolean("KEY_USER_PERMISSION_CONFIRM", true);
                    kephInit.start();
                    dialog.dismiss();
                }
            });
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            // Not cancelable, so Back cannot dismiss the dialog and leave init unstarted.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            kephInit.start();
        }

    }

    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-sets the splash drawable after a configuration change so the resource matching the
        // new configuration is loaded.
        View viewSplash = findViewById(R.id.layoutLoading);
        viewSplash.setBackgroundResource(R.drawable.app_splash);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs from the init `success()` callback; the listener is set first so it is in place when
     * `register()` runs.
     */
    private void resigterGCM() {
        GCMService gcm = GCMService.getInstance(getApplicationContext());
        gcm.setTaskListener(new TaskListener() {
            public void onTaskStart() {
            }

            public void onTaskProgress(Integer... values) {
            }

            // `requestId` and `result` are ignored. Any extras of the launch intent are copied to
            // the next screen, and this activity finishes so Back does not return to it.
            public void onTaskComplete(int requestId, IN3Book result, String... data) {
                Intent intent = new Intent(KephActivity.this, SlideFrameActivity.class);
                if(getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);
                KephActivity.this.finish();
            }

        });
        gcm.register();
    }

    private void initNotificationChannel() {
        // Skipped when the preference flag is true. Below API 26 (O), notification channels do not
        // exist, so nothing is created.
        if (Yes24PrefrenceManager.getInstance(this).getBoolean("KEY_CREATE_NOTIFICATION_CHANNEL") == false) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Notifications must post to these ids ("channel_id_notification" and
                // "channel_id_tts"). Both channels are low importance and show no badge.
                // Recreating an existing id does not reset the user's settings.
                NotificationChannel notificationChannel = new NotificationChannel(
                        "channel_id_notification", "알림", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel);

                NotificationChannel ttsNotificationChannel = new NotificationChannel(
                        "channel_id_tts", "TTS 플레이어", NotificationManager.IMPORTANCE_LOW);
                ttsNotificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(ttsNotificationChannel);
            }
        }
    }
}
