/*
 * Lets devices on the same Wi-Fi find each other and exchange request/response messages. Each
 * connected peer broadcasts a UDP "Start" announcement carrying its PIN, uid and build time. A
 * peer with the same PIN that hears it opens an outbound TCP link (NojoinConnectionToServer). The
 * announcer accepts that link as a NojoinConnectionFromClient, so each pair of peers holds one
 * link in each direction, keyed by peer uid. A request goes out on our outbound link. The reply
 * comes back on the peer's outbound link, where this side's receive handler wakes the waiting
 * SendTask. The constructor must run first, then requestConnect; dispose ends everything.
 */
package udk.android.multiplay.nojoin;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import udk.android.multiplay.MPListener;
import udk.android.multiplay.MPService;
import udk.android.util.AssignChecker;
import udk.android.util.CloseUtil;
import udk.android.util.LogUtil;
import udk.android.util.StateObject;
import udk.android.util.ThreadUtil;
import udk.android.util.enc.HexStringUtil;

/**
 * NOJOIN 리얼타임 공유 기능 제공 클래스
 */
public class NojoinService implements MPService {

	/**
	 * Default network and timing settings; the service falls back to a fresh instance when none is
	 * given. The fields are read directly each time they are used, so the ports are taken when the
	 * listener threads start, while the terms and timeouts are read on every loop or wait.
	 */
	public static class Configuration {
		
		/** UDP 포트 번호 */
		public int UDP_PORT = 8886;
		
		/** TCP 포트 번호 */
		public int TCP_PORT = 8885;
		
		/** TCP 포트 번호 - 연결상태체크 용 */
		public int TCP_PORT_FOR_CONNECTION_CHECK = 8884;
		
		/** 지속적 어드버타이징 여부 */
		public boolean CONTINUOUS_ADVERTISE = true;
		
		/** 지속적 어드버타이징 주기 */
		public long CONTINUOUS_ADVERTISE_TERM = 15000; // 15초
		
		/** 지속적 연결상태 체크 여부 */
		public boolean CONTINUOUS_CONNECTION_CHECK = false;
		
		/** 지속적 연결상태 체크시 더블체크 여부 */
		public boolean CONTINUOUS_CONNECTION_CHECK_DOUBLECHECK = false;
		
		/** 지속적 연결상태 체크 샌더 쓰레드 사용 여부 */
		public boolean CONTINUOUS_CONNECTION_CHECK_SENDER = false;
		
		/** 지속적 연결상태 체크 주기 */
		public long CONTINUOUS_CONNECTION_CHECK_TERM = 30000; // 30초
		
		/** 연결상태 체크에 사용되는 소켓 타임아웃 */
		public int CONTINUOUS_CONNECTION_CHECK_TIMEOUT = 5000; // 5초
		
		/** 요청형 연결에서 응답 대기 타임아웃 */
		public long REQUEST_DATA_WAIT_RESPONSE_TIMEOUT = 5000; // 5초
		
	}
	
	/** 초기설정값 */
	Configuration config;
	
	/** 이벤트 연동용 리스너 */
	MPListener listener;
	
	/** 연결 요청 시점의 빌드타임 */
	long buildTime;
	
	/** 자기자신의 UID */
	private String localUid;
	
	/** 연결되어있는 PIN. 연결되어있지 않으면 null */
	private String connectedPin;
	
	/** 서버 호스트 연결 커넥션 객체 맵 */
	private Map<String, NojoinConnectionToServer> serverConnections;
	
	/** 클라이언트 호스트 연결 커넥션 객체 맵 */
	private Map<String, NojoinConnectionFromClient> clientConnections;
	
	/** 요청형 연결을 위한 요청 정보들 */
	private Map<String, SendTask> pendingRequests;
	
	/** UDP 수신 쓰레드 */
	private UdpReceiver udpReceiver;
	
	/** TCP 소켓 수신 쓰레드(Server) */
	private TcpServer tcpServer;
	
	/** 어드버타이즈 쓰레드 */
	private AdvertiseThread advertiser;
	
	/** 주기적 연결확인 서버 쓰레드 */
	private ConnectionCheckServer connectionCheckServer;
	
	/** 주기적 연결확인 샌더 쓰레드 */
	private ConnectionCheckSender connectionCheckSender;
	
	/** 인코딩 유틸 */
	private NojoinUtil codec;
	
	/** 연결상태확인대상들에 대한 필터(화이트리스트) */
	private String[] connectionCheckFilter;
	
	/** 리소스 해제상태 */
	private StateObject<Boolean> disposedState = new StateObject<Boolean>(false);
	
	/** 시스템 서비스 조회용 Context */
	private Context context;
	
	/**
	 * 생성자. 모든 서비스 요청보다 가장 먼저 호출되어야 한다.
	 */
	public NojoinService(Context context, Configuration config, MPListener listener) {
		// Any failure here, including a missing MD5 algorithm or an unknown local IP, is rethrown
		// as an Error, so construction either fully succeeds or the object is unusable.
		try {
			// Each map is guarded by synchronizing on the map itself; every access in this class
			// takes that map's monitor.
			this.serverConnections = new HashMap<String, NojoinConnectionToServer>();
			this.clientConnections = new HashMap<String, NojoinConnectionFromClient>();
			this.pendingRequests = new HashMap<String, SendTask>();
			this.codec = new NojoinUtil();
			
			// The local uid is the hex MD5 of the local IP address string, so it stays stable for
			// the same address and differs between peers on one network.
			@SuppressWarnings("deprecation")
			byte[] PASSWORD = MessageDigest.getInstance("MD5").digest(NojoinUtil.getLocalIpAddress().getBytes());
			localUid = HexStringUtil.BinaryToHexString(PASSWORD);
			// MD5 yields 16 bytes, which is 32 hex characters; any other length means the hex
			// conversion did not behave as expected.
			if (localUid.length() != 32) {
				throw new Error("키길이가 올바르지 않습니다");
			}
			
			// context and config are assigned before any thread starts, because the threads read
			// config ports immediately in run().
			this.context = context;
			this.config = config != null ? config : new Configuration();
			this.listener = listener;
			
			this.udpReceiver = new UdpReceiver();
			this.udpReceiver.start();
			
			this.tcpServer = new TcpServer();
			this.tcpServer.start();
			
			// The advertiser only broadcasts while connected; it is started here but stays idle
			// until requestConnect sets connectedPin.
			if (this.config.CONTINUOUS_ADVERTISE) {
				advertiser = new AdvertiseThread();
				advertiser.start();
			}
			
			if (this.config.CONTINUOUS_CONNECTION_CHECK) {
				this.connectionCheckServer = new ConnectionCheckServer();
				this.connectionCheckServer.start();
				
				// The sender thread probes other peers; it only makes sense alongside the check
				// server, which answers those probes, hence the nesting.
				if (this.config.CONTINUOUS_CONNECTION_CHECK_SENDER) {
					this.connectionCheckSender = new ConnectionCheckSender();
					this.connectionCheckSender.start();
				}
			}
		}
		catch (Exception error) {
			throw new Error(error);
		}
	}
	
	/**
	 * 받는쪽 소켓 연결(TCP 서버소켓)에 연결이 들어왔을 때,
	 * @param socket 연결이 들어온 소켓
	 * @return 클라이언트쪽의 uid. 연결하지 못했으면 null
	 */
	final String acceptClient(Socket socket) {
		/* 리턴값 */
		String retUid = null;
		
		// changed ends up true only when a matching outbound server link exists or was just
		// created; it decides both the return value and whether a fresh SendTask is registered.
		boolean changed = false;
		try {
			final NojoinService service = this;
			final NojoinConnectionFromClient conn = new NojoinConnectionFromClient(
				socket,
				new NojoinConnectionFromClient.ConnectionStateListener() {
					
					// Closing the inbound link tears down the whole peer entry (both links and any
					// pending request) and fires onUserLeft.
					@Override
					public final void onClose(NojoinConnectionFromClient source) {
						service.removeConnection(source.getUid(), true);
					}
					
					@Override
					public final void onReceive(NojoinCommand cmd, byte[] payload) {
						// Incoming commands are dispatched by type: REQUEST is answered, while
						// DATA and RESPONSE complete the pending request keyed by cmd.getTo().
						try {
							byte cmdType = cmd.getType();
							if (cmdType == NojoinCommand.TYPE_REQUEST) {
								boolean errorResponse = false;
								byte[] returnData;
								try {
									if (service.listener == null) {
										throw new Exception("No Listener");
									}
									// The listener computes the reply for a request. Any
									// Throwable, including a missing listener, becomes an error
									// reply whose payload is the error text in UTF-8.
									returnData = service.listener.onDataRequested(cmd.getTo(), payload);
								}
								catch (Throwable error) {
									errorResponse = true;
									returnData = error.toString().getBytes("UTF-8");
								}
								
								NojoinConnectionToServer serverInfo;
								synchronized (service.serverConnections) {
									serverInfo = service.serverConnections.get(cmd.getTo());
								}
								// The reply goes out over our outbound link to the requester; if
								// that link is gone, the reply is silently dropped and the
								// requester eventually times out.
								if (serverInfo != null) {
									try {
										// An error reply is sent as TYPE_DATA and a normal one as
										// TYPE_RESPONSE; the receiving side maps DATA to
										// started=true, which requestDataToUser turns into an
										// IOException.
										serverInfo.send(new NojoinCommand(
											service.localUid,
											errorResponse ? NojoinCommand.TYPE_DATA : NojoinCommand.TYPE_RESPONSE,
											returnData != null ? returnData.length : 0
										), returnData);
									}
									catch (Exception error) {
										LogUtil.e(error);
									}
								}
							}
							else if (cmdType == NojoinCommand.TYPE_DATA) {
								SendTask task;
								synchronized (service.pendingRequests) {
									task = service.pendingRequests.get(cmd.getTo());
								}
								if (task != null) {
									// started=true marks an error reply: requestDataToUser throws
									// the payload as an IOException message instead of returning
									// it.
									synchronized (task) {
										task.finished = true;
										task.started = true;
										task.payload = payload;
										task.notifyAll();
									}
								}
							}
							else if (cmdType == NojoinCommand.TYPE_RESPONSE) {
								SendTask task;
								synchronized (service.pendingRequests) {
									task = service.pendingRequests.get(cmd.getTo());
								}
								if (task != null) {
									synchronized (task) {
										// started=false with finished=true marks a normal reply,
										// whose payload is returned to the waiting caller.
										task.finished = true;
										task.started = false;
										task.payload = payload;
										task.notifyAll();
									}
								}
							}
						}
						catch (Throwable error) {
							// After dispose, failures from torn-down connections are expected and
							// only logged; before that they are escalated as Error.
							if (!service.isDisposed()) {
								throw new Error(error);
							}
							LogUtil.e(error);
						}
					}
					
				}
			);
			conn.start();
			
			retUid = conn.getUid();
			long buildTime = conn.getBuildTime();
			
			changed = false;
			// connectToServer only succeeds when we are in a room (connectedPin non-null) and the
			// peer is not ourselves, so an unknown or self connection yields null.
			synchronized (this.serverConnections) {
				changed = connectToServer(connectedPin, retUid, buildTime, socket.getInetAddress());
			}
			
			synchronized (this.clientConnections) {
				this.clientConnections.put(retUid, conn);
			}
			
			// A fresh SendTask replaces any old one for this uid; the old one is cancelled and
			// notified so a thread blocked in requestDataToUser fails instead of waiting forever.
			if (changed) {
				synchronized (pendingRequests) {
					if (this.pendingRequests.containsKey(retUid)) {
						SendTask prev = this.pendingRequests.remove(retUid);
						synchronized (prev) {
							prev.cancelled = true;
							prev.notifyAll();
						}
					}
					
					this.pendingRequests.put(retUid, new SendTask());
				}
			}
		}
		catch (Exception error) {
			LogUtil.e(error);
		}
		
		// Returning null tells TcpServer not to fire onUserJoined, even though the inbound
		// connection was already stored in clientConnections.
		return !changed ? null : retUid;
	}
	
	/**
	 * 해지된 상태이면 오류를 발생시킨다
	 */
	private void ensureNotDisposed() {
		if (isDisposed()) {
			throw new Error("해지된 서비스를 재사용하면 안됩니다");
		}
	}
	
	/**
	 * 연결을 끊는다.
	 * @param uid 연결을 끊을 상대의 unique id
	 * @param raiseEvent 연결 끊김 이벤트를 발생시킬 것이지 여부
	 */
	private void removeConnection(String uid, boolean raiseEvent) {
		// Each map is emptied for the uid under its own lock, and the connections are closed only
		// after the locks are released, so slow socket shutdown does not block other map users.
		try {
			NojoinConnectionToServer connection1;
			synchronized (serverConnections) {
				connection1 = this.serverConnections.remove(uid);
			}
			
			NojoinConnectionFromClient connection2;
			synchronized (clientConnections) {
				connection2 = this.clientConnections.remove(uid);
			}
			
			SendTask sendTask;
			synchronized (pendingRequests) {
				sendTask = this.pendingRequests.remove(uid);
			}
			
			// onUserLeft fires only if some link actually existed, so a second removal for the
			// same uid (both links closing) raises the event once.
			if (connection1 != null || connection2 != null) {
				
				if (connection1 != null) {
					connection1.disposeEnd();
				}
				
				if (connection2 != null) {
					connection2.disconnect();
				}
				
				if (raiseEvent && listener != null) {
					listener.onUserLeft(uid);
				}
				
			}
			
			// Cancelling the task wakes any thread waiting in requestDataToUser, which then throws
			// instead of waiting out the timeout.
			if (sendTask != null) {
				synchronized (sendTask) {
					sendTask.cancelled = true;
					sendTask.notifyAll();
				}
			}
		}
		catch (Throwable error) {
			if (!isDisposed()) {
				throw new Error(error);
			}
			LogUtil.e(error);
		}
	}
	
	/**
	 * 서버에 연결한다. 이미 연결되어있는 서버정보면 새로 연결하지 않는다.
	 * @param broadcastPin 브로드캐스트에 송신되는 쪽의 PIN
	 * @param toUid 목적지 uid
	 * @param toBuildTime 목적지 빌드타임
	 * @param toInetAddress 목적지 inet address
	 * @return 성공여부
	 */
	private boolean connectToServer(String broadcastPin, String toUid, long toBuildTime, InetAddress toInetAddress) {
		NojoinConnectionToServer connToServer = null;
		// Only announcements with our own PIN, a known uid and a uid other than ours lead to a
		// link, so peers in other rooms and our own broadcasts are ignored.
		if (broadcastPin != null && broadcastPin.equals(this.connectedPin) && toUid != null && !toUid.equals(this.localUid)) {
			synchronized (this.serverConnections) {
				
				connToServer = this.serverConnections.get(toUid);
				// A stored link with a different build time is dropped, firing onUserLeft, and
				// replaced. For example, a stored link at time 1000 and an announcement at time
				// 2000 causes a reconnect. The monitor is reentrant, so removeConnection can take
				// serverConnections again here.
				if (connToServer != null && connToServer.getBuildTime() != toBuildTime) {
					NojoinLog.log("빌드타임 부정합 : " + connToServer.getBuildTime() + " - " + toBuildTime);
					removeConnection(toUid, true);
					connToServer = null;
				}
				
				if (connToServer == null) {
					
					try {
						final NojoinService source = this;
						connToServer = new NojoinConnectionToServer(toUid, toBuildTime, toInetAddress, config.TCP_PORT, this.localUid, this.buildTime, new NojoinConnectionToServer.ConnectionStateListener() {
							
							@Override
							public final void onClose(NojoinConnectionToServer source2) {
								source.removeConnection(source2.getUid(), true);
							}
							
						});
						// If construction fails, nothing is stored and the method returns false;
						// an existing matching link returns true without reconnecting.
						this.serverConnections.put(toUid, connToServer);
					}
					catch (Exception error) {
						LogUtil.e(error);
					}
					
				}
				
			}
		}
		return connToServer != null;
	}
	
	/**
	 * UI쓰레드에서 호출하지 않았는지 검사하고, 호출했다면 오류를 발생시킨다
	 */
	private static void ensureNotUiThread() {
		if (ThreadUtil.isUiThread()) {
			throw new Error("메인쓰레드에서 호출하지 마세요");
		}
	}
	
	/**
	 * Each pass removes the first remaining key, and removeConnection deletes it from the map, so
	 * the loop shrinks to empty. Events are suppressed because requestDisconnect reports one
	 * onDisconnected instead.
	 */
	private void disconnectAll() {
		synchronized (serverConnections) {
			while (!serverConnections.isEmpty()) {
				this.removeConnection(serverConnections.keySet().iterator().next(), false);
			}
		}
	}
	
	/**
	 * 이 객체를 사용하는 동안 쓰던 리소스를 모두 해제한다
	 */
	@Override
	public void dispose() {
		// requestDisconnect runs before the disposed flag is set, because it and isConnected both
		// reject a disposed service.
		if (!isDisposed()) {
			if (isConnected()) {
				requestDisconnect();
			}
			synchronized (this.disposedState) {
				this.disposedState.value = true;
			}
			// Closing the sockets unblocks receive/accept so each listener thread can leave its
			// loop and be joined.
			this.udpReceiver.close();
			ThreadUtil.joinQuietly(this.udpReceiver);
			
			tcpServer.close();
			ThreadUtil.joinQuietly(tcpServer);
			tcpServer = null;
			
			if (advertiser != null) {
				// The interrupt breaks the advertiser out of its sleep so it re-checks isDisposed.
				advertiser.interrupt();
				ThreadUtil.joinQuietly(advertiser);
				advertiser = null;
			}
			
			if (connectionCheckSender != null) {
				ThreadUtil.joinQuietly(connectionCheckSender);
				connectionCheckSender = null;
			}
			
			if (connectionCheckServer != null) {
				connectionCheckServer.close();
				ThreadUtil.joinQuietly(connectionCheckServer);
				connectionCheckServer = null;
			}
			
			this.codec = null;
		}
	}
	
	/**
	 * @return 자신의 고유의 UID
	 */
	public String getUid() {
		return this.localUid;
	}
	
	/**
	 * 해당 uid와 연결되었는지 검사한다.
	 * @param uid 검사할 대상 uid
	 * @return 연결상태인지 리턴. 아래의 조건을 AND연산한다.<br>
	 * 1. uid에 해당하는 서버 커넥션이 존재하고 사용 가능한지 여부<br>
	 * 2. uid에 해당하는 클라이언트 커넥션이 존재하고 사용 가능한지 여부<br>
	 */
	@Override
	public boolean isAvailConnection(String uid) {
		// Both directions must exist and report usable; a peer with only one link counts as
		// unavailable.
		ensureNotUiThread();
		if (isDisposed()) {
			return false;
		}
		synchronized (serverConnections) {
			if (!serverConnections.containsKey(uid) || !serverConnections.get(uid).isAvailConnection()) {
				return false;
			}
		}
		synchronized (clientConnections) {
			if (!clientConnections.containsKey(uid) || !clientConnections.get(uid).isAvailConnection()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 방이 연결되었는지의 여부 리턴.
	 */
	@Override
	public boolean isConnected() {
		ensureNotDisposed();
		synchronized (this) {
			return this.connectedPin != null;
		}
	}
	
	/**
	 * @return 내부적으로 해지상태이면 true 리턴
	 */
	public boolean isDisposed() {
		synchronized (disposedState) {
			return disposedState.value;
		}
	}
	
	/**
	 * 지정한 pin값으로 접속을 요청한다. 와이파이에 연결되어 있어야 한다.
	 * @param plainPin 해당 방의 PIN
	 * @return 성공여부. 와이파이에 연결된 경우에만 가능하다.
	 */
	@Override
	public boolean requestConnect(String plainPin) {
		ensureNotUiThread();
		ensureNotDisposed();
		if (isConnected()) {
			throw new Error("이미 연결되어 있습니다");
		}
		
		// The PIN is stored and broadcast with "_5" appended; only peers applying the same suffix
		// will match it in connectToServer.
		final String pin = plainPin == null ? null : plainPin + "_" + 5;
		
		/* 성공여부 */
		boolean success = false;
		
		// Requires an active Wi-Fi network; otherwise returns false without broadcasting.
		if (pin != null && ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
			try {
				// buildTime identifies this session; peers compare it on reconnect and in
				// connection checks to detect a changed link.
				buildTime = System.currentTimeMillis();
				{
					NojoinObject object = new NojoinObject();
					object.from_pin = pin;
					object.from_uid = localUid;
					object.build_time = buildTime;
					object.intent = "Start";
					
					NojoinLog.log("노드 처음 알림 : " + object);
					
					NojoinUtil.broadcast(NojoinUtil.serialize(object), config.UDP_PORT);
				}
				success = true;
			}
			catch (Exception error) {
				LogUtil.e(error);
			}
			
			// connectedPin is set only after a successful first broadcast, so a failed broadcast
			// leaves the service unconnected.
			if (success) {
				
				synchronized (this) {
					this.connectedPin = pin;
				}
				
				if (listener != null) {
					listener.onConnected(localUid);
				}
				
			}
			
		}
		
		return success;
	}
	
	/**
	 * 요청형 메세지를 지정한 상대의 uid로 송신하고 응답을 기다린다.
	 * @param uid 대상 uid
	 * @param data 전달할 메세지 데이터 (바이너리)
	 * @return 응답 데이터
	 */
	@Override
	public byte[] requestDataToUser(String uid, byte[] data) throws IOException {
		ensureNotUiThread();
		ensureNotDisposed();
		
		SendTask task;
		synchronized (pendingRequests) {
			task = this.pendingRequests.get(uid);
		}
		
		// A SendTask exists only once acceptClient has paired both links with this uid.
		if (task == null) {
			throw new IOException("연결되어있지 않은 상태에서의 요청");
		}
		
		synchronized (task) {
			// Only one request per uid runs at a time: later callers wait, re-checking every
			// second that the peer is still available, until the worker is cleared in finally.
			while (task.worker != null) {
				try {
					task.wait(1000);
				}
				catch (Exception error) {
					throw new IOException(error);
				}
				if (!isAvailConnection(uid)) {
					throw new IOException("연결 끊어짐");
				}
			}
			
			task.worker = Thread.currentThread();
			task.payload = null;
			task.started = false;
			task.finished = false;
			try {
				NojoinConnectionToServer serverInfo;
				synchronized (serverConnections) {
					serverInfo = this.serverConnections.get(uid);
				}
				
				// Sent over our outbound link; the reply arrives through the inbound link's
				// onReceive, which sets finished and notifies this task.
				serverInfo.send(new NojoinCommand(
					localUid,
					NojoinCommand.TYPE_REQUEST,
					data.length
				), data);
				
				long startTime = System.currentTimeMillis();
				// wait() releases the task monitor so the receive handler can fill the task. The
				// timeout is checked only on each wake-up, so with 5000 ms it fires on the first
				// wake after 5000 ms have passed, up to about a second later.
				while (!task.finished && !task.cancelled) {
					try {
						task.wait(1000);
						if (!isAvailConnection(uid)) {
							throw new Exception("연결 끊어짐");
						}
						if ((System.currentTimeMillis() - startTime) > config.REQUEST_DATA_WAIT_RESPONSE_TIMEOUT) {
							throw new Exception("응답 대기 타임아웃 초과");
						}
					}
					catch (Exception tempError) {
						throw new IOException(tempError);
					}
				}
				
				// Cancellation comes from removeConnection or from acceptClient replacing the
				// task.
				if (task.cancelled) {
					throw new IOException("끊어진 연결에 대한 데이터 전송 실패");
				}
				byte[] nResult = task.payload;
				
				if (task.started) {
					throw new IOException(new String(task.payload, "UTF-8"));
				}
				
				return nResult;
			}
			finally {
				// Resetting and notifying lets the next caller queued on this uid proceed, whether
				// this request succeeded or threw.
				task.worker = null;
				task.payload = null;
				task.started = false;
				task.finished = false;
				task.notifyAll();
			}
		}
	}
	
	/**
	 * 방 전체연결을 끊는다. 연결된 상태에서만 호출가능하다.
	 */
	@Override
	public void requestDisconnect() {
		ensureNotDisposed();
		if (!isConnected()) {
			throw new Error("연결되어 있지 않은 상태에서 연결을 끊을 수 없습니다");
		}
		
		/* 모두끊기 */
		synchronized (this) {
			disconnectAll();
			this.connectedPin = null;
		}
		
		if (listener != null) {
			listener.onDisconnected();
		}
	}
	
	/**
	 * 주기적 연결상태확인 시 화이트리스트 정보를 셋팅한다.
	 * @param list 연결상태확인시 화이트리스트. 필터를 사용하지 않으려면 null을 넘긴다.
	 */
	public void setContinuousConnectionCheckFilter(List<String> list) {
		// The list is copied to an array, so later changes to the list have no effect. An empty
		// list means no uid is probed.
		connectionCheckFilter = list == null ? null : list.toArray(new String[]{});
	}
	
	/**
	 * 이벤트 리스너 셋팅
	 */
	@Override
	public void setListener(MPListener value) {
		ensureNotDisposed();
		listener = value;
	}
	
	/**
	 * UDP 수신 쓰레드(Start & Advertise)
	 */
	final class UdpReceiver extends Thread {
		
		private DatagramSocket socket;
		
		public final void close() {
			socket.close();
		}
		
		@Override
		public final void run() {
			try {
				try {
					// Binds on all interfaces with broadcast enabled so it receives peers' "Start"
					// announcements.
					socket = new DatagramSocket(config.UDP_PORT, InetAddress.getByName("0.0.0.0"));
					socket.setBroadcast(true);
				}
				catch (Exception error) {
					throw new Error(error);
				}
				
				while (!isDisposed()) {
					try {
						// A new buffer per packet is required because the handler thread reads
						// data after the loop has moved on to the next receive.
						byte[] buffer = new byte[10 * 1024];
						final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						socket.receive(packet); // blocked
						final byte[] data = packet.getData();
						final int length = packet.getLength();

						/* 새로운 쓰레드에서 처리 */
						new Thread() {
							
							/* 빌드 정보 */
							private String fromPin = null;
							private String fromUid = null;
							private long fromBuildTime = 0;
							
							private String intent = null;
							
							@Override
							public void run() {
								// Announcements are acted on only while we are in a room;
								// otherwise they are dropped.
								if (isConnected()) { // 연결상태일 때에만 연결이 된다.
									
									/* 어드버타이즈 데이터 decode */
									try {
										NojoinObject object = NojoinUtil.deserialize(data, length);
										
										NojoinLog.log("노드 발견(아싸) : " + object);
										
										this.fromPin = object.from_pin;
										this.fromUid = object.from_uid;
										this.fromBuildTime = object.build_time;
										this.intent = object.intent;
									}
									catch (Exception error) {
										LogUtil.e(error);
									}
									
									// If decoding failed, intent stays null and nothing is
									// connected.
									if ("Start".equals(intent)) {
										connectToServer(fromPin, fromUid, fromBuildTime, packet.getAddress());
									}
									
								}
							}
							
						}.start();
					}
					catch (Throwable error) {
						LogUtil.e(error);
					}
				}
			}
			catch (Exception error) {
				LogUtil.e(error);
			}
			
			NojoinLog.log("브로드캐스트 리슨 쓰레드를 종료합니다.");
		}
		
	}
	
	/**
	 * TCP 소켓 수신 쓰레드(Server)
	 */
	final class TcpServer extends Thread {
		
		/* 수신서버 소켓 */
		ServerSocket serverSocket;
		
		@Override
		public final void run() {
			try {
				try {
					serverSocket = new ServerSocket(config.TCP_PORT);
				}
				catch (Exception error) {
					throw new Error(error);
				}
				
				// accept blocks until a peer connects; close() makes it throw, which ends the loop
				// through the outer catch.
				while (!isDisposed()) {
					final Socket clientSocket = serverSocket.accept(); // blocked
					
					/* 새로운 쓰레드에서 처리 */
					new Thread() {
						
						@Override
						public void run() {
							
							new Thread() {
								
								@Override
								public void run() {
									// Pairing runs off the accept thread, so a slow handshake does
									// not stall further accepts. onUserJoined fires only for a
									// newly confirmed pair.
									String returned = acceptClient(clientSocket);
									if (AssignChecker.isAssigned(returned) && listener != null) {
										listener.onUserJoined(returned);
									}
								}
								
							}.start();
							
						}
						
					}.start();
				}
			}
			catch (Exception error) {
				LogUtil.e(error);
			}
			
			NojoinLog.log("서버소켓 쓰레드를 종료합니다.");
		}
		
		private final void close() {
			try {
				serverSocket.close();
			}
			catch (Exception error) {
				LogUtil.e(error);
			}
		}
	}
	
	/**
	 * 어드버타이즈 쓰레드.
	 * CONTINUOUS_ADVERTISE_TERM 주기로 연결 정보를 브로드캐스트한다
	 */
	final class AdvertiseThread extends Thread {
		private NojoinService service = NojoinService.this;
		@Override
		public final void run() {
			while (!service.isDisposed()) {
				try {
					boolean connected = service.isConnected();
					if (connected) {
						NojoinObject object = new NojoinObject();
						// The current PIN, uid and build time are re-announced so peers that
						// joined later, or lost the link, can connect again.
						object.from_pin = service.connectedPin;
						object.from_uid = service.localUid;
						object.build_time = service.buildTime;
						object.intent = "Start";
						
						NojoinLog.log("노드 반복 알림 : " + object);
						
						NojoinUtil.broadcast(NojoinUtil.serialize(object), service.config.UDP_PORT);
					}
					else {
						NojoinLog.log("연결되지 않은 상태입니다.");
					}
					
					// An interrupt from dispose surfaces here as an exception, is logged, and the
					// loop then re-checks isDisposed.
					Thread.sleep(service.config.CONTINUOUS_ADVERTISE_TERM);
				}
				catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}
	}
	
	/**
	 * 지속적 연결상태확인용 TCP 서버 쓰레드
	 */
	final class ConnectionCheckServer extends Thread {
		
		ServerSocket serverSocket;
		
		@Override
		public final void run() {
			try {
				try {
					this.serverSocket = new ServerSocket(config.TCP_PORT_FOR_CONNECTION_CHECK);
				}
				catch (Exception error) {
					throw new Error(error);
				}
				
				while (!isDisposed()) {
					final Socket socket = serverSocket.accept(); // blocked
					
					/* 새로운 쓰레드에서 처리 */
					new Thread() {
						
						public void run() {
							
							new Thread() {
								
								public void run() {
									DataOutputStream out = null;
									try {
										try {
											// Each probe is answered with our 8-byte build time
											// and then closed; the timeout keeps a stalled peer
											// from holding a handler thread.
											socket.setSoTimeout(config.CONTINUOUS_CONNECTION_CHECK_TIMEOUT);
											out = new DataOutputStream(socket.getOutputStream());
											out.writeLong(buildTime);
											out.flush();
										}
										catch (Exception error) {
											LogUtil.e(error);
										}
									}
									finally {
										CloseUtil.close(out, socket);
									}
								}
								
							}.start();
							
						}
						
					}.start();
				}
				
			}
			catch (Exception error) {
				
				LogUtil.e(error);
				
			}
			
			NojoinLog.log("커넥션 체크 쓰레드를 종료합니다.");
		}
		
		public final void close() {
			try {
				serverSocket.close();
			}
			catch (Exception error) {
				LogUtil.e(error);
			}
		}
		
	}
	
	/** 주기적 연결상태확인 샌더 쓰레드 */
	final class ConnectionCheckSender extends Thread {
		
		private NojoinService service = NojoinService.this;
		
		/**
		 * 해당 서버가 살아있는지 확인
		 * @param server NojoinConnectionToServer 객체
		 * @return 살아있다면 true
		 */
		private final boolean isServerAlive(NojoinConnectionToServer server) {
			// Fails closed: any connect, timeout or read error leaves result false.
			boolean result = false;
			
			Socket socket = null;
			DataInputStream input = null;
			
			try {
				try {
					socket = new Socket();
					socket.connect(
						new InetSocketAddress(server.getAddress().getHostAddress(), service.config.TCP_PORT_FOR_CONNECTION_CHECK),
						service.config.CONTINUOUS_CONNECTION_CHECK_TIMEOUT
					);
					socket.setSoTimeout(service.config.CONTINUOUS_CONNECTION_CHECK_TIMEOUT);
					
					input = new DataInputStream(socket.getInputStream());
					
					/* 빌드타임이 일치하는 것만 살아있다고 감지 */
					long readLong = input.readLong();
					// A peer answering with a different build time is treated as dead, for example
					// a peer whose session started again with a new build time.
					result = readLong == server.getBuildTime();
					
					if (!result) {
						NojoinLog.log("체크중 빌드타임 부정합 : " + readLong + " - " + server.getBuildTime() + "(기대값)");
					}
				}
				catch (Exception e) {
					LogUtil.e(e);
				}
			}
			finally {
				CloseUtil.close(input, socket);
			}
			
			return result;
		}
		
		@Override
		public final void run() {
			while (!service.isDisposed()) {
				try {
					ThreadUtil.sleepQuietly(service.config.CONTINUOUS_CONNECTION_CHECK_TERM);
					// The uids are copied under the lock so that the network probes run without
					// holding serverConnections.
					LinkedList<String> pendingCheckUuids = new LinkedList<String>();
					synchronized (serverConnections) {
						for (NojoinConnectionToServer conn: serverConnections.values()) {
							pendingCheckUuids.add(conn.getUid());
						}
					}
					
					/* 큐에서 일괄연결확인, 끊어진 것 일괄 해체 */
					while (!pendingCheckUuids.isEmpty()) {
						String uid = pendingCheckUuids.removeFirst();
						// whiteListed is true when a filter is set and the uid is not in it; such
						// uids are skipped. With filter ["a"], only "a" is probed, and with no
						// filter every uid is probed.
						boolean whiteListed = AssignChecker.isAssigned(service.connectionCheckFilter) && !AssignChecker.inSilently(uid, service.connectionCheckFilter);
						
						if (!whiteListed) {
							NojoinConnectionToServer conn;
							synchronized (serverConnections) {
								conn = serverConnections.get(uid);
							}
							
							/* 서버연결쪽 확인 */
							if (conn != null && !isServerAlive(conn) && !(service.config.CONTINUOUS_CONNECTION_CHECK_DOUBLECHECK && isServerAlive(conn))) {
								boolean remove;
								synchronized (serverConnections) {
									NojoinConnectionToServer connCheck = serverConnections.get(uid);
									// Removal happens only if the map still holds the same object
									// that was probed, so a link replaced during the probe is not
									// torn down.
									remove = connCheck == conn && connCheck.getBuildTime() == conn.getBuildTime();
								}
								if (remove) {
									service.removeConnection(uid, true);
								}
							}
						}
					}
				}
				catch (Exception error) {
					if (!service.isDisposed()) {
						throw new Error(error);
					}
					LogUtil.e(error);
				}
			}
		}
	}
	
}
