package com.drataro.sdk.push.mqtt;

import android.content.Context;
import android.content.Intent;

import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.push.PushReceiver;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One MQTT session with the private push server. The client id and the subscribed topic are the
 * app user id, and the session is kept on the server (not clean), so messages sent while the
 * device was away arrive right after it subscribes. Each message is handed to PushReceiver as an
 * org.mosquitto.android.mqtt.MSGRECVD broadcast.
 */
public class MQTTBinder {

	public static final String ACTION_MSG_RECEIVED = "org.mosquitto.android.mqtt.MSGRECVD";
	public static final String EXTRA_MSG = "org.mosquitto.android.mqtt.MSG";

	/**
	 * With QoS 1 each message arrives at least once, so a push may come twice.
	 */
	private static final int QOS = 1;
	private static final int DEFAULT_TCP_PORT = 1883;
	private static final int DEFAULT_SSL_PORT = 8883;

	private static MQTTBinder instance = null;

	private final Context mContext;
	private String mAppUserId;
	private String mScheme;
	private String mHost;
	private int mPort;
	private ConnectInfo mChild = null;

	private MQTTBinder(Context context) {
		mContext = context;
	}

	/**
	 * Replaces the binder that getInstance returns.
	 */
	public static synchronized MQTTBinder newInstance(Context context) {
		instance = new MQTTBinder(context);
		return instance;
	}

	public static synchronized MQTTBinder getInstance() {
		return instance;
	}

	/**
	 * @param port -1 picks 1883 for tcp and 8883 for ssl
	 */
	public MQTTBinder withInfo(String appUserId, String scheme, String host, int port) {
		mAppUserId = appUserId;
		mScheme = scheme;
		mHost = host;
		mPort = port;
		return this;
	}

	public ConnectInfo getChild() {
		return mChild;
	}

	/**
	 * Connects and subscribes on a worker thread. The callback hears onConnect once subscribed, or
	 * onFailure and then onFinish when the connection cannot be made.
	 */
	public void start(final IMQTTServiceCallback callback) {
		final ConnectInfo child = new ConnectInfo(callback);
		mChild = child;
		new Thread(new Runnable() {
			@Override
			public void run() {
				child.connect();
			}
		}, "MQTTBinder").start();
	}

	private String serverUri() {
		boolean ssl = "ssl".equalsIgnoreCase(mScheme);
		int port = mPort > 0 ? mPort : (ssl ? DEFAULT_SSL_PORT : DEFAULT_TCP_PORT);
		return (ssl ? "ssl" : "tcp") + "://" + mHost + ":" + port;
	}

	public interface IMQTTServiceCallback {
		void onConnect(ConnectInfo child);

		void onFailure(Throwable ex);

		void onFinish();
	}

	/**
	 * The live session: it can be closed after a delay, and its listener can be dropped.
	 */
	public class ConnectInfo implements MqttCallback {

		private volatile IMQTTServiceCallback mListener;
		private MqttClient mClient;
		private boolean mFinished = false;

		ConnectInfo(IMQTTServiceCallback listener) {
			mListener = listener;
		}

		void connect() {
			try {
				// MemoryPersistence keeps in-flight QoS 1 state only for the life of this process.
				mClient = new MqttClient(serverUri(), mAppUserId, new MemoryPersistence());
				MqttConnectOptions options = new MqttConnectOptions();
				// The session is not clean, so the server keeps the subscription and queued
				// messages for this client id between connections.
				options.setCleanSession(false);
				// There is no automatic reconnect: a lost connection ends the session through
				// finish().
				options.setAutomaticReconnect(false);
				// A non-numeric keep-alive throws here and is handled below as a failed connect.
				options.setKeepAliveInterval(Integer.parseInt(PMSUtil.getMQTTServerKeepAlive(mContext)));
				if ("ssl".equalsIgnoreCase(mScheme)) {
					options.setSocketFactory(SelfSignedSocketFactory.ApiSSLSocketFactory("TLS"));
				}
				// Set before connect so that messages the server delivers right after connecting
				// reach messageArrived.
				mClient.setCallback(this);
				mClient.connect(options);
				mClient.subscribe(mAppUserId, QOS);
				CLog.i("MQTT connected " + serverUri());
				IMQTTServiceCallback listener = mListener;
				if (listener != null) {
					listener.onConnect(this);
				}
			} catch (Throwable e) {
				IMQTTServiceCallback listener = mListener;
				if (listener != null) {
					listener.onFailure(e);
				}
				// Any failure, unchecked ones included, ends with onFailure and then onFinish.
				finish();
			}
		}

		/**
		 * Disconnects after the given delay, then tells the listener the session finished.
		 */
		public void closeToAfterMillisecond(long millis) {
			new Timer("MQTTBinder-close", true).schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						if (mClient != null && mClient.isConnected()) {
							// The delay is also the quiesce timeout for work in progress, so
							// closing can take up to twice millis.
							mClient.disconnect(millis);
						}
						if (mClient != null) {
							mClient.close();
						}
					} catch (Exception e) {
						CLog.w("MQTT close:" + e.getMessage());
					}
					// Runs even if disconnect or close threw, so the listener still gets onFinish.
					finish();
				}
			}, millis);
		}

		/**
		 * The session goes on, but no callback reaches the listener any more.
		 */
		public void cancelListener() {
			mListener = null;
		}

		/**
		 * The flag under synchronized makes onFinish go out at most once, whether from a failed
		 * connect, a lost connection or a close.
		 */
		private synchronized void finish() {
			if (mFinished) {
				return;
			}
			mFinished = true;
			IMQTTServiceCallback listener = mListener;
			if (listener != null) {
				listener.onFinish();
			}
		}

		@Override
		public void connectionLost(Throwable cause) {
			CLog.w("MQTT connection lost:" + (cause == null ? "" : cause.getMessage()));
			finish();
		}

		@Override
		public void messageArrived(String topic, MqttMessage message) {
			String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
			CLog.i("MQTT message arrived on " + topic);
			Intent intent = new Intent(mContext, PushReceiver.class);
			intent.setAction(ACTION_MSG_RECEIVED);
			intent.putExtra(EXTRA_MSG, payload);
			// The intent is explicit, so only PushReceiver gets the message.
			mContext.sendBroadcast(intent);
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
		}
	}
}
