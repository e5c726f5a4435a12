/*
 * Receives push traffic from three broadcast actions (GCM registration results, GCM messages and
 * MQTT messages from a private server) and turns each complete, unseen message into a stored
 * record, an app broadcast, a system notification and, optionally, a popup. onReceive dispatches
 * by action and copies MQTT JSON fields into the intent's extras, so both channels reach
 * onPushMessage in the same shape. onPushMessage may first download an image with Volley, then
 * calls onMessage, which deduplicates by msgId in PMSDB, checks the notification and
 * do-not-disturb settings, and calls showNotification. The image result travels to
 * showNotification through the fields mbPushImage and mPushImage rather than through parameters.
 * On Android O and later, createNotiChannel keeps the channel's sound, vibration and badge in line
 * with stored settings, replacing the channel under a new numeric id when they differ.
 */
package com.drataro.sdk.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.PMS;
import com.drataro.sdk.api.QueueManager;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.bean.PushMsg;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.PhoneState;
import com.drataro.sdk.common.util.ProPertiesFileUtil;
import com.drataro.sdk.common.util.StringUtil;
import com.drataro.sdk.db.PMSDB;
import com.drataro.sdk.push.mqtt.RestartReceiver;
import com.drataro.sdk.view.BitmapLruCache;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Every entry point and helper that touches instance state is synchronized on this receiver
 * instance, so the Volley callback cannot run onMessage while onReceive is still working on the
 * same object's fields.
 */
public class PushReceiver extends BroadcastReceiver implements IPMSConsts {

	/**
	 * Fixed id used for every notification below Android O, so each new notification replaces the
	 * previous one there.
	 */
	public static final int NOTIFICATION_ID = 2438256;
	/**
	 * Compared in isOtherApp with the hidden RunningAppProcessInfo.processState value read by
	 * reflection.
	 */
	private static final int START_TASK_TO_FRONT = 2;
	/**
	 * Milliseconds (30 * 1000 = 30 s) after which finishRunnable releases the screen wake lock.
	 */
	private static final int DEFAULT_SHOWING_TIME = 30 * 1000;
	private static final String NOTIFICATION_GROUP = "com.drataro.sdk.notification_type";
	/**
	 * getNewNotificationId never hands out this id.
	 */
	private static final int NOTIFICATION_GROUP_SUMMARY_ID = 1;
	private static final String USE = "Y";

	/**
	 * No-arg Handler, tied to the Looper of the thread that constructs the receiver; used only to
	 * post finishRunnable later.
	 */
	private final Handler mFinishHandler = new Handler();
	private PowerManager pm;
	/**
	 * Replaced by every wake-up path in onMessage; finishRunnable releases whichever lock this
	 * field holds when it runs.
	 */
	private PowerManager.WakeLock wl;
	/**
	 * Set true only by a successful image download and false on a download error; showNotification
	 * reads it to choose the big-picture or the text layout.
	 */
	private boolean mbPushImage = false;
	private Bitmap mPushImage;
	
	/**
	 * Shared counter for notification ids on O and later; starting at 2 means the first id handed
	 * out is 2.
	 */
	private static int sNotificationId = 2;

	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		CLog.i("onReceive() -> " + intent.toString());

		// Each action is matched against a fixed string; an action that matches none of the three
		// is ignored.
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) { // registration
			CLog.i("onReceive:registration");

			// A successful registration stores the token under "registration_id"; a failed one
			// only logs the error and unregistered extras and stores nothing.
			if (intent.getStringExtra("registration_id") != null) {
				CLog.d("handleRegistration:key=" + intent.getStringExtra("registration_id"));

				DataKeyUtil.setDBKey(context, "registration_id", intent.getStringExtra("registration_id"));
			} else {
				CLog.i("handleRegistration:error=" + intent.getStringExtra("error"));
				CLog.i("handleRegistration:unregistered=" + intent.getStringExtra("unregistered"));
			}
		} else if (intent.getAction().equals("org.mosquitto.android.mqtt.MSGRECVD")) { // private server

			// The MQTT payload is a JSON string whose keys mirror the GCM extras; copying them
			// into the intent lets PushMsg read both sources the same way.
			String message = intent.getStringExtra("org.mosquitto.android.mqtt.MSG");

			CLog.i("onReceive:receive from private server");

			// A malformed payload throws inside this block and is only printed, so that message is
			// dropped without any notification.
			try {
				JSONObject msgObj = new JSONObject(message);

				// Only keys present in the JSON are copied, and each value is read as a string; an
				// absent key leaves the intent without that extra.
				if (msgObj.has("i")) {
					intent.putExtra("i", msgObj.getString("i"));
				}

				if (msgObj.has("notiTitle")) {
					intent.putExtra("notiTitle", msgObj.getString("notiTitle"));
				}

				if (msgObj.has("t")) {
					intent.putExtra("t", msgObj.getString("t"));
				}

				if (msgObj.has("notiMsg")) {
					intent.putExtra("notiMsg", msgObj.getString("notiMsg"));
				}

				if (msgObj.has("message")) {
					intent.putExtra("message", msgObj.getString("message"));
				}

				if (msgObj.has("sound")) {
					intent.putExtra("sound", msgObj.getString("sound"));
				}

				if (msgObj.has("notiImg")) {
					intent.putExtra("notiImg", msgObj.getString("notiImg"));
				}

				if (msgObj.has("a")) {
					intent.putExtra("a", msgObj.getString("a"));
				}

				if (msgObj.has("d")) {
					intent.putExtra("d", msgObj.getString("d"));
				}

				onPushMessage(context, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) { // google
			CLog.i("onReceive:receive from GCM");

			// GCM messages already carry the expected keys as extras, so they go straight on.
			onPushMessage(context, intent);
		}
	}

	// check if push msg is has image type
	private synchronized void onPushMessage(final Context context, final Intent intent) {
		// has image
		if (isImagePush(intent.getExtras())) {
			// The image is fetched asynchronously, so onMessage runs later from a Volley callback
			// rather than on this call's stack.
			try {
				QueueManager queueManager = QueueManager.getInstance();
				RequestQueue queue = queueManager.getRequestQueue();
				// Clearing the shared queue's cache and using a fresh BitmapLruCache makes each
				// push fetch its image again instead of reusing an earlier copy.
				queue.getCache().clear();
				ImageLoader imageLoader = new ImageLoader(queue, new BitmapLruCache());
				imageLoader.get(intent.getStringExtra("notiImg"), new ImageLoader.ImageListener() {

					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						// Volley's ImageLoader first calls onResponse with isImmediate true and a
						// null bitmap when the image is not cached, then calls it again once
						// loaded; the null check below waits for that second call instead of
						// posting a text notification early.
						if (response == null) {
							CLog.e("response is null");
						} else {

							if (response.getBitmap() == null) {
								CLog.e("bitmap is null");
								return;
							} else {
								// The fields must be set before onMessage, because
								// showNotification reads them instead of taking the bitmap as a
								// parameter.
								mbPushImage = true;
								mPushImage = response.getBitmap();
								CLog.i("imageWidth:" + mPushImage.getWidth());// image size test
							}

							onMessage(context, intent);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						CLog.e("onErrorResponse:" + error.getMessage());
						// A failed download falls back to the text layout, so the message is still
						// shown.
						mbPushImage = false;
						onMessage(context, intent);
					}
				});
			} catch (Exception e) {
				// Any failure while setting up the request also falls back to a text notification.
				e.printStackTrace();
				onMessage(context, intent);
			}
		} else {
			// no image
			onMessage(context, intent);
		}
	}

	/**
	 * Runs the whole delivery pipeline for one message: validate, deduplicate, store, broadcast,
	 * then notify and possibly show a popup.
	 */
	private synchronized void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();

		PMS.getInstance(context); // check pms bean initialized

		// PushMsg is built from the extras; msgId, notiTitle, notiMsg and msgType must all be
		// non-empty to go on.
		PushMsg pushMsg = new PushMsg(extras);
		CLog.i(pushMsg + "");

		// check msg isn't empty, display message failure for private server
		if (StringUtil.isEmpty(pushMsg.msgId) || StringUtil.isEmpty(pushMsg.notiTitle) || StringUtil.isEmpty(pushMsg.notiMsg) || StringUtil.isEmpty(pushMsg.msgType)) {
			CLog.i("msgId or notiTitle or notiMsg or msgType is null");
			// With the MQTT flag "Y", an incomplete message makes every service on PMS's service
			// stack stop, popping the stack until it is empty, and then sends MQTT.FORCE_START to
			// RestartReceiver.
			if ("Y".equals(PMSUtil.getMQTTFlag(context))) {
				try {
					// Errors while stopping services are ignored so that the restart broadcast
					// below is still sent.
					while(!PMS.getServiceStack().empty()) 
						context.stopService(PMS.getServiceStack().pop());
				} catch (Exception e) {
					// nothing to do
				}
				
				Intent i = new Intent(context, RestartReceiver.class);
				i.setAction("MQTT.FORCE_START");
				context.sendBroadcast(i);
			}
			// Returning here means an incomplete message is never stored, broadcast or shown.
			return;
		}

		PMSDB db = PMSDB.getInstance(context);

		// check already exist msg
		Msg existMsg = db.selectMsgWhereMsgId(pushMsg.msgId);
		// A msgId already in the database ends processing, so a redelivered push produces no
		// second broadcast or notification.
		if (existMsg != null && existMsg.msgId.equals(pushMsg.msgId)) {// already exist
			CLog.i("already exist msg");
		} else {
			// no exist, save
			Msg newMsg = new Msg();

			// The new row is unread and not deleted, with group code "999999" and expireDate "0";
			// of the push's data, only msgId is stored here.
			newMsg.readYn = "N";
			newMsg.delYn = "N";
			newMsg.msgGrpCd = "999999";
			newMsg.expireDate = "0";
			newMsg.msgId = pushMsg.msgId;

			db.insertMsg(newMsg);

			// broadcast to user
			Intent broadcastIntent = null;

			// A class named by the "push_receiver_class" property gets an explicit intent; if the
			// property is unset or the class cannot be loaded, an implicit broadcast with action
			// "com.drataro.sdk.push" is sent instead. Both carry all of the push's extras.
			String receiverClass = ProPertiesFileUtil.getString(context, "push_receiver_class");
			if (receiverClass != null) {
				try {
					Class<?> receiverCls = Class.forName(receiverClass);

					broadcastIntent = new Intent(context, receiverCls).putExtras(extras);
					broadcastIntent.setAction("com.drataro.sdk.push");
				} catch (ClassNotFoundException e) {
					CLog.e(e.getMessage());
				}
			}

			if (broadcastIntent == null) {
				broadcastIntent = new Intent("com.drataro.sdk.push").putExtras(extras);
			}

			if (broadcastIntent != null) {
				context.sendBroadcast(broadcastIntent);
			}

			// check notification flag
			CLog.i("NOTI FLAG : " + DataKeyUtil.getDBKey(context, "noti_flag"));
			// Notifications are on when noti_flag is "Y" or has never been set; any other value
			// stops after storing and broadcasting.
			if ("Y".equals(DataKeyUtil.getDBKey(context, "noti_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "noti_flag"))) {
				// With do-not-disturb on, the quiet window is checked first; otherwise the else
				// branch wakes the screen and notifies at once.
				if (DataKeyUtil.getDBKey(context, "do_not_disturb_flag").equals("Y")) {

					boolean isDisturb = false;

					// Read as eight digits, HHmmHHmm, start then end; for example "22000700" means
					// 22:00 to 07:00.
					String doNotDisturbTime = DataKeyUtil.getDBKey(context, "do_not_disturb_time");

					// A string that is too short or not numeric throws, and the catch leaves
					// isDisturb false, so the notification is shown.
					try {
						int fromHour = Integer.parseInt(doNotDisturbTime.substring(0, 2));
						int fromMinute = Integer.parseInt(doNotDisturbTime.substring(2, 4));

						int toHour = Integer.parseInt(doNotDisturbTime.substring(4, 6));
						int toMinute = Integer.parseInt(doNotDisturbTime.substring(6, 8));

						Date currentDate = new Date();

						Calendar calendar = GregorianCalendar.getInstance();
						calendar.setTime(currentDate);
						int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
						int currentMinute = calendar.get(Calendar.MINUTE);

						// convert timestamp from start to end time
						int fromTimestamp = fromHour * 60 + fromMinute;

						// A window that crosses midnight has its end moved to the next day: for
						// 22:00 to 07:00, from = 1320 and to = (7 + 24) * 60 = 1860 minutes.
						if (fromHour > toHour) {
							toHour = toHour + 24;
						}

						int toTimestamp = toHour * 60 + toMinute;

						// 쉬는시간이 자정이 걸쳐있을때 현재 시간 비교
						if (currentHour <= 12 && toHour >= 24) {
							// When the window crosses midnight, hours up to 12 are also moved to
							// the next day: 03:30 becomes 27 * 60 + 30 = 1650, inside 1320..1860;
							// 23:00 stays 1380, also inside; 13:00 stays 780, outside.
							currentHour = currentHour + 24;
						}

						int currentTimestamp = currentHour * 60 + currentMinute;

						// 지금 시간이 쉬는 시간안에 포함되어 있는지 비교
						if (currentTimestamp >= fromTimestamp && currentTimestamp <= toTimestamp) {
							// Both ends are inclusive, so a push at exactly the start or end
							// minute is held back.
							isDisturb = true;
						}

						CLog.i("doNotDisturbTime = " + doNotDisturbTime + " parsed->" + fromHour + ":" + fromMinute + "~" + toHour + ":" + toMinute + " currentTime" + currentHour + ":" + currentMinute);
					} catch (Exception e) {
						CLog.e(e.getMessage());
						isDisturb = false;
					}

					CLog.i(isDisturb ? "DoNotDisturbTime Y" : "DoNotDisturbTime N");
					
					/*************************************************************************
					 * check  not disturb time
					 *************************************************************************/
					if (!isDisturb) {
						
						/*************************************************************************
						 * check Screen wake up
						 *************************************************************************/
						if ("Y".equals(ProPertiesFileUtil.getString(context, "screen_wakeup_flag"))) {
							// The screen is woken only when the "screen_wakeup_flag" property is
							// "Y" and the screen is off; finishRunnable releases the lock 30 s
							// later.
							pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
							wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Tag");

							if (!pm.isScreenOn()) {
								wl.acquire();
								mFinishHandler.postDelayed(finishRunnable, DEFAULT_SHOWING_TIME);
							}
						}
						
						/*************************************************************************
						 * Show Notification
						 *************************************************************************/
						CLog.i("version code :" + Build.VERSION.SDK_INT);
						// The notification is always posted before any popup, whether or not a
						// popup follows.
						showNotification(context, extras);
						
						// check ALERT FLAG after alert
						/*************************************************************************
						 * Show Popup
						 *************************************************************************/							
						CLog.i("ALERT FLAG : " + DataKeyUtil.getDBKey(context, "alert_flag"));	
						CLog.i("NOT POPUP FLAG : " + pushMsg.notPopup);
						// A popup needs both the push's own notPopup value and the stored
						// alert_flag to be "Y".
						if ("Y".equals(pushMsg.notPopup) && "Y".equals(DataKeyUtil.getDBKey(context, "alert_flag"))) {
							showPopup(context, extras);
						}
					}
				} else {
					
					/*************************************************************************
					 * check Screen wake up
					 *************************************************************************/
					if ("Y".equals(ProPertiesFileUtil.getString(context, "screen_wakeup_flag"))) {
						// With do-not-disturb off, the same wake, notify and popup sequence runs
						// with no time check.
						pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
						wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Tag");

						if (!pm.isScreenOn()) {
							wl.acquire();
							mFinishHandler.postDelayed(finishRunnable, DEFAULT_SHOWING_TIME);
						}
					}
					
					CLog.i("version code :" + Build.VERSION.SDK_INT);
					showNotification(context, extras);
					
					// check ALERT FLAG after alert
					CLog.i("ALERT FLAG : " + DataKeyUtil.getDBKey(context, "alert_flag"));	
					CLog.i("NOT POPUP FLAG : " + pushMsg.notPopup);
					if ("Y".equals(pushMsg.notPopup) && "Y".equals(DataKeyUtil.getDBKey(context, "alert_flag"))) {
						showPopup(context, extras);
					}
				}

			}
		}
	}

	private synchronized void showNotification(Context context, Bundle extras) {
		CLog.i("showNotification");

		CLog.i("Push Image State ->" + mbPushImage);
		// mbPushImage reflects the latest image download on this receiver instance.
		if (mbPushImage == true) { // image push message
			showNotificationImageStyle(context, extras);
		} else { // normal message
			showNotificationTextStyle(context, extras);
		}
	}

	/**
	 * Builds the plain notification with NotificationCompat, applying channel, icons, sound,
	 * vibration and id the same way as the image layout.
	 */
	private synchronized void showNotificationTextStyle(Context context, Bundle extras) {
		CLog.i("showNotificationTextStyle");

		PushMsg pushMsg = new PushMsg(extras);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The stored channel id is "0" before any channel exists; on O and later createNotiChannel
		// may return a replacement id, which it also persists.
		String strNotiChannel = DataKeyUtil.getDBKey(context, "noti_channel_id");
		if (StringUtil.isEmpty(strNotiChannel)) {
			strNotiChannel = "0";
		}

		NotificationCompat.Builder c;
		
		// Above N_MR1, that is O and later, the builder needs a channel and the count is 0; older
		// versions show the database's count of new messages as the notification number.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			strNotiChannel = createNotiChannel(context, notificationManager, strNotiChannel);
			
			c = new NotificationCompat.Builder(context, strNotiChannel);
			c.setNumber(0);
		} else { 
			c = new NotificationCompat.Builder(context);
			c.setNumber(PMSDB.getInstance(context).selectNewMsgCnt());
		}
				
		// Tapping delivers the push's extras through makePendingIntent, and auto-cancel removes
		// the notification on that tap.
		c.setContentIntent(makePendingIntent(context, extras));
		c.setAutoCancel(true);

		c.setContentText(pushMsg.notiMsg);
		c.setContentTitle(pushMsg.notiTitle);
		c.setTicker(pushMsg.notiMsg);

		// Light blinks 1000 ms on and 2000 ms off.
		c.setLights(1, 1000, 2000);
		c.setPriority(NotificationCompat.PRIORITY_MAX);

		int iconDrawable = 0;
		int largeIconDrawable = 0;

		// From Lollipop on, the small and large icons come from separate ids; on older versions
		// the large-icon id is used as the small icon and no large icon is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			iconDrawable = PMSUtil.getIconId(context);
			largeIconDrawable = PMSUtil.getLargeIconId(context);
		} else {
			iconDrawable = PMSUtil.getLargeIconId(context);
		}

		CLog.i("small icon :" + iconDrawable);
		// An id of 0 or less leaves the icon unset.
		if (iconDrawable > 0) {
			c.setSmallIcon(iconDrawable);
		}

		CLog.i("large icon :" + largeIconDrawable);
		if (largeIconDrawable > 0) {
			Resources res = context.getResources();
			Bitmap bm = BitmapFactory.decodeResource(res, largeIconDrawable);
			c.setLargeIcon(bm);
		}

		/*************************************************************************
		 * check sound flag
		 *************************************************************************/
		int noti_mode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int notiVolume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		int ringVolume = audio.getStreamVolume(AudioManager.STREAM_RING);

		
		/*************************************************************************
		 * ring only in normal ringer mode with sound enabled
		 *************************************************************************/
		final int ringVolumeF = ringVolume;
		final AudioManager audioF = audio;
		final Context contextF = context;
				
		CLog.i("noti => " + notiVolume);
		// A sound is attached only in normal ringer mode, when ring_flag is "Y" or unset and the
		// notification stream volume is not 0.
		if (noti_mode == AudioManager.RINGER_MODE_NORMAL && ("Y".equals(DataKeyUtil.getDBKey(context, "ring_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "ring_flag")))) {
			if (notiVolume != 0) {
				if (notiVolume == 0) {
					notiVolume = 1;
				}

					// The ring stream is set to the notification volume for now; for example ring
					// 7 and notification 3 puts ring at 3, and the timer below puts it back to 7
					// after 3000 ms.
					audio.setStreamVolume(AudioManager.STREAM_RING, notiVolume, 0);
					// play ring
					int notiSound = PMSUtil.getNotiSound(context);
					CLog.d("notiSound : "+ notiSound);
					if (notiSound > 0) {
						// A positive custom sound id becomes an android.resource URI in this
						// package; otherwise the system default notification sound is used.
						Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound);
						c.setSound(soundUri);
					} else {
						Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						c.setSound(soundUri);
					}
					
					// 3 sec later, ring volume is adjusted to prev setting
					final TimerTask tt = new TimerTask () {
						public void run() {
							int notiModeAfter = ((AudioManager) contextF.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
							int notiVolumeAfter = audioF.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
							if (notiModeAfter == AudioManager.RINGER_MODE_NORMAL && notiVolumeAfter > 0) {
								audioF.setStreamVolume(AudioManager.STREAM_RING, ringVolumeF, 0);
							} 
						}	
					};
					Timer t = new Timer();
					t.schedule(tt, 3000);
				}
		} 
		
		/*************************************************************************
		 * check vibrate flag
		 *************************************************************************/
		if ("Y".equals(DataKeyUtil.getDBKey(context, "vibe_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "vibe_flag"))) {
			// setDefaults replaces the whole defaults mask, so vibration, on when vibe_flag is "Y"
			// or unset, is the only default applied.
			c.setDefaults(Notification.DEFAULT_VIBRATE);
		}

		// A fresh id is drawn on every call, even below O where the fixed NOTIFICATION_ID is used
		// instead.
		int notificationId = getNewNotificationId();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On O and later, cancelAll removes all of this app's notifications before posting
			// under a new id, so at most one stays visible; below O the fixed id replaces the
			// previous one.
			notificationManager.cancelAll();
			notificationManager.notify(notificationId, c.build());	
		} else {
			notificationManager.notify(NOTIFICATION_ID, c.build());
		}
	}

	@SuppressLint("NewApi")
	private synchronized void showNotificationImageStyle(Context context, Bundle extras) {
		CLog.i("showNotificationImageStyle");

		PushMsg pushMsg = new PushMsg(extras);
		String msg;
		
		// A configured big-notification message replaces notiMsg as the content text, while the
		// ticker and the summary below keep notiMsg.
		if(StringUtil.isEmpty(PMSUtil.getBigNotiContextMsg(context))){
			msg = pushMsg.notiMsg;
		} else {
			msg = PMSUtil.getBigNotiContextMsg(context);
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String strNotiChannel = DataKeyUtil.getDBKey(context, "noti_channel_id");
		if (StringUtil.isEmpty(strNotiChannel)) {
			strNotiChannel = "0";
		}

		Notification.Builder b;
		
		// 8.0 부터 채널별로 배지 설정을 할 수 있어 채널을 생성해야 함 
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			// 알림 채널 생성
			strNotiChannel = createNotiChannel(context, notificationManager, strNotiChannel);
			
			b = new Notification.Builder(context, strNotiChannel);
			b.setNumber(0);
		} else { 
			b = new Notification.Builder(context);
			b.setNumber(PMSDB.getInstance(context).selectNewMsgCnt());
		}
		
		b.setContentIntent(makePendingIntent(context, extras));
		b.setAutoCancel(true);

		b.setContentText(msg);
		b.setContentTitle(pushMsg.notiTitle);
		b.setTicker(pushMsg.notiMsg);

		b.setLights(0xff00ff00, 1000, 2000);
		b.setPriority(Notification.PRIORITY_MAX);

		int iconDrawable = 0;
		int largeIconDrawable = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			iconDrawable = PMSUtil.getIconId(context);
			largeIconDrawable = PMSUtil.getLargeIconId(context);
		} else {
			iconDrawable = PMSUtil.getLargeIconId(context);
		}

		CLog.i("small icon :" + iconDrawable);
		if (iconDrawable > 0) {
			b.setSmallIcon(iconDrawable);
		}

		CLog.i("large icon :" + largeIconDrawable);
		if (largeIconDrawable > 0) {
			Resources res = context.getResources();
			Bitmap bm = BitmapFactory.decodeResource(res, largeIconDrawable);
			b.setLargeIcon(bm);
		}
		/*************************************************************************
		 * check sound flag
		 *************************************************************************/
		int noti_mode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int notiVolume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		int ringVolume = audio.getStreamVolume(AudioManager.STREAM_RING);

		final int ringVolumeF = ringVolume;
		final AudioManager audioF = audio;
		final Context contextF = context;
		
		// ring only in normal ringer mode with sound enabled
		CLog.i("noti => " + notiVolume);
		if (noti_mode == AudioManager.RINGER_MODE_NORMAL) {
			if ("Y".equals(DataKeyUtil.getDBKey(context, "ring_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "ring_flag"))) {
				if (notiVolume != 0) {
					if (notiVolume == 0) {
						notiVolume = 1;
					}
					// Any exception while changing the volume or setting the sound is logged, and
					// the notification is posted without a sound.
					try {
						audio.setStreamVolume(AudioManager.STREAM_RING, notiVolume, 0);
						// play ring
						int notiSound = PMSUtil.getNotiSound(context);
						CLog.d("notiSound : "+ notiSound);
						if (notiSound > 0) {
							Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound);
							b.setSound(soundUri);
						} else {
							Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
							b.setSound(soundUri);
						}
				
						// 3 sec later, ring volume is adjusted to prev setting
						final TimerTask tt = new TimerTask () {
							public void run() {
								int notiModeAfter = ((AudioManager) contextF.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
								int notiVolumeAfter = audioF.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
								if (notiModeAfter == AudioManager.RINGER_MODE_NORMAL && notiVolumeAfter > 0) {
									audioF.setStreamVolume(AudioManager.STREAM_RING, ringVolumeF, 0);
								}
							}	
						};
						Timer t = new Timer();
						t.schedule(tt, 3000);
					} catch(Exception e) {
						CLog.e(e.getMessage());
					}
				}
			}
		}
		
		/**
		 * check vibrate flag
		 */
		if ("Y".equals(DataKeyUtil.getDBKey(context, "vibe_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "vibe_flag"))) {
			b.setDefaults(Notification.DEFAULT_VIBRATE);
		}

		// mPushImage holds the bitmap from the latest successful download; a null value is only
		// logged and the style is still applied.
		if (mPushImage == null) {
			CLog.e("mPushImage is null");
		}
		/**
		 * add image to notification
		 */
		b.setStyle(new Notification.BigPictureStyle(b).bigPicture(mPushImage).setBigContentTitle(pushMsg.notiTitle).setSummaryText(pushMsg.notiMsg));

		int notificationId = getNewNotificationId();
		// Ids follow the same rule as in the text layout: cancelAll and a fresh id on O and later,
		// the fixed id below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.cancelAll();
			notificationManager.notify(notificationId, b.build());	
		} else {
			notificationManager.notify(NOTIFICATION_ID, b.build());
		}
	}

	/**
	 * Builds the tap action: the action comes from "noti_receiver" or defaults to
	 * "com.drataro.sdk.notification", and the target class comes from "noti_receiver_class" when
	 * it can be loaded.
	 */
	private PendingIntent makePendingIntent(Context context, Bundle extras) {
		Intent intentNoti = null;

		String receiverAction = ProPertiesFileUtil.getString(context, "noti_receiver");

		if (receiverAction == null) {
			receiverAction = "com.drataro.sdk.notification";
		}

		String receiverClass = ProPertiesFileUtil.getString(context, "noti_receiver_class");

		if (receiverClass != null) {
			try {
				Class<?> receiverCls = Class.forName(receiverClass);

				intentNoti = new Intent(context, receiverCls).putExtras(extras);

				intentNoti.setAction(receiverAction);
			} catch (ClassNotFoundException e) {
				CLog.e(e.getMessage());
			}
		}

		// An unset or unloadable class falls back to an implicit broadcast with the same action
		// and extras.
		if (intentNoti == null) {
			CLog.d("innerIntent == null");
			intentNoti = new Intent(receiverAction).putExtras(extras);
		}

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for equal intents and
		// refreshes its extras to this message's.
		return PendingIntent.getBroadcast(context, 0, intentNoti, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private synchronized void showPopup(Context context, Bundle extras) {
		try {
			// When getNotiOrPopup is true and msgType is "T", only a short Toast of notiMsg is
			// shown; every other case opens the activity named by "push_popup_activity".
			PushMsg pushMsg = new PushMsg(extras);

			/*************************************************************************
			 * check popup mode
			 *************************************************************************/
			if ((PMSUtil.getNotiOrPopup(context) == true) && pushMsg.msgType.equals("T")) {
				// only text message used
				Toast.makeText(context, pushMsg.notiMsg, Toast.LENGTH_SHORT).show();
			} else {
				 // customized popup activity
				String pushPopupActivityName = ProPertiesFileUtil.getString(context, "push_popup_activity");

				// With no activity configured, no popup of any kind is shown in that case.
				if (!StringUtil.isEmpty(pushPopupActivityName)) {
					Class<?> pushPopupActivity;
					try {
						pushPopupActivity = Class.forName(pushPopupActivityName);
					} catch (ClassNotFoundException e) {
						CLog.e(e.getMessage());
						// A configured but unloadable class falls back to PushPopupActivity.
						pushPopupActivity = PushPopupActivity.class;
					}

					CLog.i("pushPopupActivity :" + pushPopupActivityName);

					Intent pushIntent = new Intent(context, pushPopupActivity);
					// Starting an activity from a receiver's non-activity context needs
					// FLAG_ACTIVITY_NEW_TASK; NO_HISTORY keeps the popup out of the back stack
					// once left.
					pushIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					pushIntent.putExtras(extras);
					
					/*************************************************************************
		 			* Show Popup in only other app mode
		 			*************************************************************************/
					if (PMSUtil.getPopupActivity(context) == true) {
						// When getPopupActivity is true, the popup starts only if isOtherApp
						// approves the foreground app; otherwise it always starts.
						if (isOtherApp(context)) {
							context.startActivity(pushIntent);
						}
					} else {
						context.startActivity(pushIntent);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a null msgType, is printed and no popup is shown.
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("DefaultLocale")
	private boolean isOtherApp(Context context) {
		boolean other = false;
		boolean screen_locked = false;
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		
		/*************************************************************************
		 * Check Lock Screen
		 * Device API <= Android 8.1 : inKeyguardRestrictedInputMode == T
		 * Device API >= Android 9.0 : isKeyguardLocked == T
		 *************************************************************************/				
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// Android 9 and later use isKeyguardLocked; earlier versions use the older
			// inKeyguardRestrictedInputMode.
			if (km.isKeyguardLocked() == false) {
				CLog.d("screen is unlocked");
				screen_locked = false;
			} else {
				CLog.d("screen is locked");
				screen_locked = true;
			} 
		} else {
			if (km.inKeyguardRestrictedInputMode() == false) {
				CLog.d("screen is unlocked");
				screen_locked = false;
			} else {
				CLog.d("screen is locked");
				screen_locked = true;
			}
		}

		if (screen_locked == false) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			String componentInfo = "";
			// Above KITKAT_WATCH the foreground app is found from running processes; the hidden
			// processState field is read by reflection, and the first foreground process whose
			// state equals START_TASK_TO_FRONT gives the name.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
				ActivityManager.RunningAppProcessInfo currentInfo = null;
				Field field = null;
				try {
					field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}

				List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
				for (ActivityManager.RunningAppProcessInfo app : appList) {
					if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						Integer state = null;
						try {
							if (field != null) {
								state = field.getInt(app);
							}
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}

						if (state != null && state == START_TASK_TO_FRONT) {
							currentInfo = app;
							break;
						}
					}
				}
				// With no match, or with the field unavailable, componentInfo stays "" and matches
				// nothing below, so the result is false.
				componentInfo = currentInfo != null ? currentInfo.processName : "";
			} else {
				// Older versions take the package of the top activity of the most recent running
				// task.
				List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
				ComponentName topComponent = taskInfo.get(0).topActivity;
				componentInfo = topComponent.getPackageName();
			}
			CLog.e("TOP Activity : " + componentInfo);
			// With "push_popup_showing_flag" set to "Y", names containing "launcher" or "locker"
			// (case-insensitive), a fixed list of other package names, and this app all qualify;
			// otherwise only this app does.
			if ("Y".equals(ProPertiesFileUtil.getString(context, "push_popup_showing_flag"))) {
				if (componentInfo.toLowerCase().indexOf("launcher") != -1 || componentInfo.toLowerCase().indexOf("locker") != -1
						|| componentInfo.equals("com.google.android.googlequicksearchbox") || componentInfo.equals("com.cashslide") || componentInfo.equals("com.kakao.home") || componentInfo.equals(context.getPackageName())) {
					other = true;
				}
			} else {
				if (componentInfo.equals(context.getPackageName())) {
					other = true;
				}
			}
		}

		return other;
	}

	/**
	 * True only when PhoneState.isNotificationNewStyle() holds and notiImg is non-empty and
	 * contains "http"; thrown exceptions route every other case, including null extras, to false.
	 */
	private boolean isImagePush(Bundle extras) {
		boolean is_image_push = false;
		try {
			if (!PhoneState.isNotificationNewStyle()) {
				throw new Exception("wrong os version");
			}
			String notiImg = extras.getString("notiImg");
			CLog.i("notiImg:" + notiImg);
			if (notiImg == null || "".equals(notiImg) || notiImg.indexOf("http") == -1) {
				throw new Exception("no image type");
			}

			is_image_push = true;
		} catch (Exception e) {
			is_image_push = false;
			CLog.e("isImagePush:" + e.getMessage());
		}

		return is_image_push;
	}
	
	/**
	 * The isHeld check matters because release() on a wake lock that is not held throws; the lock
	 * is only acquired when the screen was off.
	 */
	private final Runnable finishRunnable = new Runnable() {
		public void run() {
			if (wl != null && wl.isHeld()) {
				wl.release();
			}
		}
	};
	
	/**
	 * Post-increments the shared counter, giving 2, 3, 4 and so on; 1 comes up only after the int
	 * wraps past Integer.MAX_VALUE through the negatives, and is then skipped.
	 */
	public int getNewNotificationId(){
		int notificationIdTmp = sNotificationId++;
		
		// id 1 is reserved for the group summary
		if(notificationIdTmp == 1){
			notificationIdTmp = sNotificationId++;
		}
		
		return notificationIdTmp;
	}
	
	/**
	 * Creates or updates the notification channel to match the current settings.
	 * @param context
	 * @param notificationManager
	 * @param strNotiChannel
	 * @return the channel id in use
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private String createNotiChannel(Context context, NotificationManager notificationManager, String strNotiChannel){
		// Returns null when no channel with this id exists yet, which takes the create branch
		// below.
		NotificationChannel notiChannel = notificationManager.getNotificationChannel(strNotiChannel);
		boolean isShowBadge = false;
		
		if("Y".equals(ProPertiesFileUtil.getString(context,"noti_o_badge"))) {
			isShowBadge = true;
		} 
		boolean isPlaySound = false; 
		// Sound and vibration default to on when ring_flag or vibe_flag was never set.
		if("Y".equals(DataKeyUtil.getDBKey(context, "ring_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "ring_flag"))) {
			isPlaySound = true;
		}
		boolean isEnableVibe = false;
		if("Y".equals(DataKeyUtil.getDBKey(context, "vibe_flag")) || StringUtil.isEmpty(DataKeyUtil.getDBKey(context, "vibe_flag"))) {
			isEnableVibe = true;
		}
		
		// 볼륨 설정 요소
		int noti_mode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int notiVolume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		int ringVolume = audio.getStreamVolume(AudioManager.STREAM_RING);
		boolean isAlarmVolumeZero = false;
		
		// A notification stream volume of 0 makes new or replacement channels silent, and counts
		// as a mismatch with an existing channel that has a sound.
		if(notiVolume == 0) {
			isAlarmVolumeZero = true;
		}
		
		CLog.d("AppSetting isShowBadge " + ProPertiesFileUtil.getString(context,"noti_o_badge") + " isPlaySound " + DataKeyUtil.getDBKey(context, "ring_flag") +" isEnableVibe "+ DataKeyUtil.getDBKey(context, "vibe_flag") + "isAlarmVolume + " + notiVolume);
    	if(notiChannel == null) {
			CLog.d("notification initialized");
			// A new channel is named after the application, with high importance and public
			// lock-screen visibility, and vibrates in a 1000 ms pattern when vibration is enabled.
			notiChannel = new NotificationChannel(strNotiChannel, PMSUtil.getApplicationName(context), NotificationManager.IMPORTANCE_HIGH);
			notiChannel.setShowBadge(isShowBadge);
    		notiChannel.enableVibration(isEnableVibe);
    		notiChannel.setLightColor(1);
    		notiChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
  			notiChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
  			if(isEnableVibe) {
  				notiChannel.setVibrationPattern(new long[] { 1000, 1000 });
  			}
  			if(isPlaySound && !isAlarmVolumeZero) {
				Uri soundUri = null;
				try {
					int notiSound = PMSUtil.getNotiSound(context);
					if(notiSound > 0) {
						soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound);	
					} else {
						// Throwing moves control to the catch, which picks the default
						// notification sound for the channel.
						throw new Exception("default ringtone is set");
					}
					CLog.d("notiSound " + notiSound + " uri " + soundUri.toString());
				} catch (Exception e) {
					soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					CLog.e(e.getMessage());
				}
				AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();
				notiChannel.setSound(soundUri, audioAttributes);    				
				CLog.d("setChannelSound ring with initialize notichannel");
  			} else {
  				notiChannel.setSound(null, null);
  				CLog.d("setChannelSound muted with initialize notichannel");
  			}
  			notificationManager.createNotificationChannel(notiChannel);
    	} else {
			CLog.d("notification is exist");
    		boolean channelShowBadge = false;
    		if(notiChannel.canShowBadge()) {
    			channelShowBadge = true;
    		}
    		boolean channelPlaySound = false;
    		boolean isPlaySoundChanged = false;
    		// An existing channel's sound URI is compared as a string with the currently
    		// configured sound; a different custom or default sound counts as a change even if the
    		// other flags match.
    		if(notiChannel.getSound() != null) {
    			channelPlaySound = true;
    			Uri soundUri = null;
				int notiSound = PMSUtil.getNotiSound(context);
				if(notiSound > 0) {
					soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound);	
				} else {
					soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				}
				CLog.d( "channel : " + notiChannel.getSound().toString() + " set : " + soundUri.toString());
    			// 채널에 등록된 사운드와 설정 파일의 사운드가 다를 경우 알림 채널을 삭제후 다시 생성한다. 
    			if(!notiChannel.getSound().toString().equals(soundUri.toString())) {
    				isPlaySoundChanged = true; 
    			}
    		}
        	boolean channelEnableVibe = false;
    		if(notiChannel.shouldVibrate()) {
    			channelEnableVibe= true;	
    		} 
    		
			String channelBadgeStr = "N";
			String channelVibeStr  = "N";
			String channelPlaySoundStr = "N";
			String channelPlaySoundChangedStr = "N";
			
			if(channelShowBadge) {
	    		channelBadgeStr = "Y";
	    	}
    		if(channelPlaySound) { 
    			channelPlaySoundStr = "Y";
    		}
    		if(channelEnableVibe) {
    			channelVibeStr = "Y";
    		}
    		if(isPlaySoundChanged) {
    			channelPlaySoundChangedStr = "Y";
    		}
    		CLog.d("ChannelSetting isShowBadge " + channelBadgeStr + " isPlaySound " + channelPlaySoundStr + " isEnableVibe " + channelVibeStr + " isPlaySoundChanged " + channelPlaySoundChangedStr);
    		
        	// Example: channel "3" exists with a sound and ring_flag becomes "N"; isPlaySound is
        	// false against channelPlaySound true, so "3" is deleted, "4" is created and "4" is
        	// stored under noti_channel_id.
        	if(isShowBadge != channelShowBadge || 
        	   (isPlaySound && !isAlarmVolumeZero) != channelPlaySound || 
        	   isEnableVibe != channelEnableVibe || 
        	   isPlaySoundChanged) {
        		CLog.d("notification setting is not matched");
        			
        		notificationManager.deleteNotificationChannel(strNotiChannel);
    				
    			int currentChannelInteger = 0;
    				
    			try{
    				// A non-numeric id leaves the counter at 0, so the replacement channel becomes
    				// "1".
    				currentChannelInteger = Integer.parseInt(strNotiChannel);
    			} catch(Exception e) {
					CLog.d("currentChannel parsing " + e.getMessage());
    			}
    				
    			String newChannelString = (++currentChannelInteger) + "";
    				
    			CLog.d("newchannelString : " + newChannelString);
    			
    			
    			NotificationChannel newChannel = new NotificationChannel(newChannelString, PMSUtil.getApplicationName(context), NotificationManager.IMPORTANCE_HIGH);
    			newChannel.setShowBadge(isShowBadge);
    			newChannel.enableVibration(isEnableVibe);
    			newChannel.setLightColor(1);
    			newChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
    			newChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    			if(isEnableVibe) {
  					newChannel.setVibrationPattern(new long[] { 1000, 1000 });
  				}
    			if(isPlaySound && !isAlarmVolumeZero) {
    				Uri soundUri = null;
    				try {
    					int notiSound = PMSUtil.getNotiSound(context);
    					if(notiSound > 0) {
    						soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound);	
    					} else {
    						throw new Exception("default ringtone is set");
    					}
						CLog.d("notiSound " + notiSound + " uri " + soundUri.toString());
    				} catch (Exception e) {
    					soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    					CLog.e(e.getMessage());
    				}
    				AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();
    				newChannel.setSound(soundUri, audioAttributes);
					CLog.d("setChannelSound ring with initialize notichannel");
    			} else {
    				newChannel.setSound(null, null);
    				CLog.d("setChannelSound muted with initialize notichannel");
    			}
    			
    			notificationManager.createNotificationChannel(newChannel);
    				
    			// Persisting the new id makes later calls look up the replacement channel, and the
    			// returned id is what the builder posts to.
    			DataKeyUtil.setDBKey(context, "noti_channel_id", newChannelString);
    				
    			strNotiChannel = newChannelString;
    		}
    	}
    	return strNotiChannel;
	}
}
