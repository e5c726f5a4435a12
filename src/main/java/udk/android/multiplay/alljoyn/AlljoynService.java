/*
 * Implements the multiplayer service over an AllJoyn bus, running every bus operation on one
 * dedicated handler thread. Each public call posts a message carrying a Returnable, then blocks
 * until the handler marks it done. This makes connect, disconnect and data requests serialized and
 * synchronous for the caller. Connecting hashes the channel name into a bus name and advertises
 * this node under it with a random suffix. It then discovers others advertising under the same
 * prefix, joins the peers it finds, and keeps them in a shared map. Listener callbacks each fire
 * on a fresh thread, so bus callbacks do not block on application code.
 */
package udk.android.multiplay.alljoyn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusListener;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.OnJoinSessionListener;
import org.alljoyn.bus.ProxyBusObject;
import org.alljoyn.bus.SessionListener;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.SessionPortListener;
import org.alljoyn.bus.Status;
import org.alljoyn.bus.alljoyn.DaemonInit;
import org.alljoyn.bus.annotation.BusMethod;

import udk.android.multiplay.MPListener;
import udk.android.multiplay.MPService;
import udk.android.util.LogUtil;
import udk.android.util.RandomUtil;
import udk.android.util.ThreadUtil;
import udk.android.util.enc.HexStringUtil;

@SuppressLint("NewApi")
public class AlljoynService implements MPService {

	static {
		// The native bus binding is loaded in the static initializer, so it is in place before any
		// instance touches bus classes.
		System.loadLibrary("alljoyn_java");
	}

	private Handler busHandler;
	private MPListener listener;
	private Context context;
	
	private boolean connected;
	private String nodeName;
	private String channelName;
	
	/**
	 * Peers keyed by user id; the handler thread and the bus callbacks lock the map around each
	 * access.
	 */
	private Map<String, AlljoynNode> joined;
	private CommService commService;
	
	public AlljoynService(Context context){
		// One looper thread per instance; it runs until dispose quits its looper.
		HandlerThread busThread = new HandlerThread("AlljoynBusHandlerThread");
		busThread.start();
		this.busHandler = new BusHandler(busThread.getLooper());
		this.commService = new CommService();
		this.context = context;
		this.joined = new HashMap<String, AlljoynNode>();
		this.connected = false;
	}
	
	@Override
	public void dispose(){
		// The disconnect message is sent before the looper is quit, so the handler still processes
		// it.
		requestDisconnect();
		if(busHandler != null){
			busHandler.getLooper().quit(); 
			busHandler = null;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}
	
	@Override
	public boolean isConnected() {
		return this.connected;
	}
	
	@Override
	public boolean isAvailConnection(String userId){
		// A user counts as reachable only after its session join succeeded and before its
		// advertisement is lost.
		return isConnected() && this.joined.get(userId) != null;
	}
	
	@Override
	public boolean requestConnect(String channelName) {
		boolean result = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A connection is attempted only while Wi-Fi is connected; otherwise false is returned
		// without touching the bus thread.
		if(networkInfo.isConnected()){
			Returnable<String, Boolean> returnable = new Returnable<String, Boolean>();
			returnable.param = channelName;
			Message msg = busHandler.obtainMessage(BusHandler.MSG_CONNECT, returnable);
			if(busHandler.sendMessage(msg)) {
				synchronized (returnable) {
					// The loop re-checks done after each wake, and the one-second timeout covers a
					// notify sent before this thread began waiting.
					while (!returnable.done) {
						ThreadUtil.waitQuietly(returnable, 1000);
					}	
				}		
				result = returnable.rtn;
			}
		}
		return result;
	}
	
	@Override
	public byte[] requestDataToUser(String toUserId, byte[] data) throws IOException {
		byte[] result = null;
		Returnable<Object[], byte[]> returnable = new Returnable<Object[], byte[]>();
		returnable.param = new Object[]{ toUserId, data };
		Message msg = busHandler.obtainMessage(BusHandler.MSG_REQUEST, returnable);
		if(busHandler.sendMessage(msg)) {
			synchronized (returnable) {
				while (!returnable.done) {
					ThreadUtil.waitQuietly(returnable, 1000);
				}
			}
			// Any throwable from the handler, including the unknown-peer case, reaches the caller
			// wrapped in an IOException.
			if(returnable.error != null) {
				throw new IOException(returnable.error);
			}
			result = returnable.rtn;
		}
		return result;
	}
	
	@Override
	public void requestDisconnect() {
		Returnable<String, String> returnable = new Returnable<String, String>();
		Message msg = busHandler.obtainMessage(BusHandler.MSG_DISCONNECT, returnable);
		if (busHandler.sendMessage(msg)) {
			synchronized (returnable) {
				while (!returnable.done) {
					ThreadUtil.waitQuietly(returnable, 1000);
				}
			}
		}
	}

	@Override
	public void setListener(MPListener listener) {
		this.listener = listener;
	}

	public String getUserId(){
		return nodeName;
	}
	
	class BusHandler extends Handler {
		
		public static final int MSG_CONNECT = 1;
		public static final int MSG_DISCONNECT = 2;
		public static final int MSG_REQUEST = 3;
		
		private static final String COMM_APP_NAME = "udk.comm";
		private static final String COMM_SERVICE_NAME = COMM_APP_NAME + ".CommService";
		private static final String COMM_SERVICE_PATH = "/CommService";
		private static final short COMM_PORT = 42;
		
		private BusAttachment bus;
		
		public BusHandler(Looper looper) {
			super(looper);
		}
		
		/**
		 * Returns false at once when already connected. Otherwise it clears the previous session's
		 * state and prepares the daemon. Each later setup step runs only if the previous one
		 * returned OK, so the first failure leaves the result false.
		 */
		private boolean connect(String input){
			boolean result = false;
			if(!isConnected()){
				
				nodeName = null;
				channelName = null;
				synchronized (joined) {
					joined.clear();
				}
				
				if(DaemonInit.PrepareDaemon(context.getApplicationContext())) {
					
					bus = new BusAttachment(COMM_APP_NAME, BusAttachment.RemoteMessage.Receive);
					bus.registerBusListener(new BusListener() {
						@Override
						public void foundAdvertisedName(final String advName, short transport, String name) {
							// Discovery is by prefix, so names found outside this exact channel
							// are ignored.
							if(!name.equals(channelName)){
								return;
							}
							
							// Advertised names are the channel name, a dot and a node name, so
							// stripping that prefix yields the user id. When this node's own
							// advertisement is seen, the connection is marked established; connect
							// returning true alone does not set it.
							final String userId = advName.replace(channelName + ".", "");
							if(userId.equals(nodeName)){
								if(!isConnected()){
									connected = true;
									if(listener != null){
										new Thread() {
											@Override
											public void run() {
												listener.onConnected(nodeName);
											}
										}.start();
									}
								}
							} else {
								// Peers are joined as soon as they are found, and each user id
								// is joined only once.
								synchronized (joined) {
									if(!joined.containsKey(userId)){
										SessionOpts sessionOpts = new SessionOpts();
										sessionOpts.transports = transport;
										// Lost sessions are ignored here; peers are removed only
										// when their advertisement disappears.
										bus.joinSession(advName, COMM_PORT, sessionOpts, new SessionListener() {
											@Override
											public void sessionLost(int sessionId, int reason) {
											}
										}, new OnJoinSessionListener(){									
											@Override
											public void onJoinSession(Status status, int sessionId, SessionOpts opts, Object context) {
												// Only a successful join adds the peer; after a
												// failed join it stays absent, and finding the name
												// again tries another join.
												if(status == Status.OK) {
													ProxyBusObject proxy = bus.getProxyBusObject(
															advName, COMM_SERVICE_PATH, sessionId, new Class[] { CommInterface.class });
													AlljoynNode alljoynNode = new AlljoynNode(userId, sessionId, proxy.getInterface(CommInterface.class));
													synchronized(joined){
														joined.put(userId, alljoynNode);
													}
													if(listener != null){
														new Thread() {
															@Override
															public void run() {
																listener.onUserJoined(userId);
															}
														}.start();
													}
												}
											}
										}, new Object());
									}
								}
							}
						}
						@Override
						public void lostAdvertisedName(String advName, short transport, String name) {
							if(!name.equals(channelName)){
								return;
							}
							final String userId = advName.replace(channelName + ".", "");
							boolean remove = false;
							synchronized (joined) {
								// onUserLeft fires only for peers that had actually been joined.
								if(joined.remove(userId) != null){
									remove = true;
								}
							}
							if(remove && listener != null){
								new Thread() {
									@Override
									public void run() {
										listener.onUserLeft(userId);
									}
								}.start();
							}
						}
					});
					
					Status status = bus.registerBusObject(commService, COMM_SERVICE_PATH);
					
					if(status == Status.OK){
						status = bus.connect();
						if(status == Status.OK){
							Mutable.ShortValue contactPort = new Mutable.ShortValue(COMM_PORT);
							SessionOpts sessionOpts = new SessionOpts();
							sessionOpts.traffic = SessionOpts.TRAFFIC_MESSAGES;
							sessionOpts.isMultipoint = false;
							sessionOpts.proximity = SessionOpts.PROXIMITY_ANY;
							sessionOpts.transports = (short) -129;
							
							// Incoming joins are accepted only on the contact port.
							status = bus.bindSessionPort(contactPort, sessionOpts, new SessionPortListener() {
								@Override
								public boolean acceptSessionJoiner(short port, String joiner, SessionOpts opts) {
									if (port == COMM_PORT) {
										return true;
									} else {
										return false;
									}
								}									
							});
							if(status == Status.OK){
								// Three random letters followed by a UUID's hash code; the hash
								// may be negative, so the name can contain a minus sign.
								nodeName = RandomUtil.getRandomAlphabetString(3) + UUID.randomUUID().toString().hashCode();
								
								try{
									// The lowercase MD5 hex of the input gives a fixed-length
									// channel segment, so every node given the same input
									// advertises under the same prefix.
									channelName = COMM_SERVICE_NAME + ".c" + HexStringUtil.hashWithMD5(input, "UTF-8").toLowerCase();
								}catch(Exception e){
									LogUtil.e(e);
									return result;
								}
								String channelDynamicName = channelName + "." + nodeName;
								
								// This node's own unique name is advertised, then the channel
								// prefix is searched; that search reports peers and this node
								// itself.
								status = bus.requestName(channelDynamicName, BusAttachment.ALLJOYN_REQUESTNAME_FLAG_REPLACE_EXISTING | BusAttachment.ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE);
								if(status == Status.OK) {
									status = bus.advertiseName(channelDynamicName, (short) -129);
									if(status != Status.OK) {
										bus.releaseName(channelDynamicName);
									} else {
										status = bus.findAdvertisedName(channelName);
										if(status == Status.OK) {
											result = true;
										}
									}
								}
							}
						}
					}
				}
			}
			return result;
		}
		
		/**
		 * Does nothing until this node's own advertisement was seen; otherwise it leaves every
		 * joined session before unregistering and disconnecting the bus.
		 */
		private void disconnect(){
			if(isConnected()){
				synchronized(joined){
					for(String key : joined.keySet()){
						bus.leaveSession(joined.get(key).getSessionId());
					}
					joined.clear();
				}
				bus.unregisterBusObject(commService);
				bus.disconnect();
				connected = false;
				if(listener != null){
					new Thread() {
						@Override
						public void run() {
							listener.onDisconnected();
						}
					}.start();
				}
			}
		}
		
		private byte[] request(String toUserId, byte[] data) throws Exception {
			AlljoynNode alljoynNode;
			synchronized(joined){
				alljoynNode = joined.get(toUserId);
			}
			if(alljoynNode == null){
				throw new Exception("invalid connection");
			}
			// The peer's bus method is called synchronously on the handler thread, with this
			// node's name as the sender id; the peer's reply bytes become the result.
			return alljoynNode.getCommInterface().request(getUserId(), data);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Each branch sets done and then notifies under the Returnable's lock, waking the
			// caller blocked on it.
			if(msg.what == MSG_CONNECT) {
				Returnable<String, Boolean> returnable = (Returnable<String, Boolean>)msg.obj;
				returnable.rtn = connect(returnable.param);
				returnable.done = true;
				synchronized (returnable) {
					returnable.notify();
				}
			} else if(msg.what == MSG_DISCONNECT) {
				Returnable<String, String> returnable = (Returnable<String, String>)msg.obj;
				disconnect();
				returnable.done = true;
				synchronized (returnable) {
					returnable.notify();
				}
			} else if(msg.what == MSG_REQUEST) {
				Returnable<Object[], byte[]> returnable = (Returnable<Object[], byte[]>)msg.obj;
				String toUserId = (String)returnable.param[0];
				byte[] data = (byte[])returnable.param[1];
				try{
					returnable.rtn = request(toUserId, data); 
				}catch(Throwable e){
					returnable.error = e;
				}
				returnable.done = true;
				synchronized (returnable) {
					returnable.notify();
				}
			}
		}
	}
	
	/**
	 * Bus object this node registers. Remote peers' requests land here and are answered by the
	 * listener, or with null when none is set.
	 */
	class CommService implements BusObject, CommInterface {
		@Override
		@BusMethod
		public byte[] request(String fromUserId, byte[] data) throws BusException {
			if(listener != null){
				return listener.onDataRequested(fromUserId, data);
			}
			return null;
		}
	}
}
