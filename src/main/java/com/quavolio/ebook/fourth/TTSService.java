/*
 * Bound service that owns a custom text-to-speech playback notification. onStartCommand builds the
 * RemoteViews and notification builder. showNotification then fills in the title, play/pause icon
 * and cached thumbnail, and promotes the service to the foreground with that notification. The
 * service must therefore be started before showNotification is called, or those fields are still
 * null. Clients reach the instance through LocalBinder, and onDestroy removes the notification.
 */
package com.quavolio.ebook.fourth;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.ui.AsyncImageView;

public class TTSService extends Service {

    /**
     * Gives clients in the same process a direct reference to the running service.
     */
    public class LocalBinder extends Binder {
        public TTSService getServiceInstance(){
            return TTSService.this;
        }
    }

    /**
     * Action of the broadcast sent when the notification's play/pause button is tapped.
     */
    public static final String NOTIFY_TTS_PLAY = "com.quavolio.ebook.fourth.notification.play";

    private IBinder mBinder = new LocalBinder();

    private RemoteViews remoteViews;
    private NotificationCompat.Builder builder;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command rebuilds the views and builder, replacing earlier ones, so content
        // set by earlier showNotification calls is lost until the next call.
        remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_tts_player);

        setListeners(remoteViews);

        builder = new NotificationCompat.Builder(getApplicationContext(), "channel_id_tts")
                .setSmallIcon(R.drawable.icon_notification)
                .setCustomContentView(remoteViews);

        // The system will not recreate the service on its own if it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the foreground notification.
        stopForeground(true);

        super.onDestroy();
    }

    public void showNotification(BookInfo bookInfo, boolean play) {
        remoteViews.setTextViewText(R.id.tv_notification_tts_title, bookInfo.title);
        // When play is true the pause icon is shown, otherwise the play icon.
        remoteViews.setImageViewResource(R.id.iv_notification_tts_play_pause, play ? R.drawable.btn_noti_tts_pause : R.drawable.btn_noti_tts_play);

        // The bitmap comes from AsyncImageView's cache, keyed by thumbnail URL, rather than being
        // downloaded here.
        Bitmap thumbnail = AsyncImageView.getHardCache(bookInfo.thumbnailUrl);
        remoteViews.setImageViewBitmap(R.id.iv_notification_tts_thumbnail, thumbnail);

        // The fixed id 1 makes each call update the same notification rather than add another.
        startForeground(1, builder.build());
    }

    private void setListeners(RemoteViews views) {
        Intent intentPlay = new Intent(NOTIFY_TTS_PLAY);
        // FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent and creates a new one
        // each time the views are rebuilt.
        PendingIntent padingIntentPlay = PendingIntent.getBroadcast(getApplicationContext(), 0, intentPlay, PendingIntent.FLAG_CANCEL_CURRENT);

        views.setOnClickPendingIntent(R.id.iv_notification_tts_play_pause, padingIntentPlay);
    }
}
