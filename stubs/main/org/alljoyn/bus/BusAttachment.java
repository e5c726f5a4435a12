/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which no registry serves. Only the
 * members the PDF library calls. Every BusAttachment of this process meets on one in-process bus:
 * names advertised here are found by the attachments looking for their prefix, sessions are joined
 * through the host's bound port, and proxy calls reach the host's registered bus object.
 */
package org.alljoyn.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BusAttachment {

	public enum RemoteMessage {
		Ignore, Receive
	}

	public static final int ALLJOYN_REQUESTNAME_FLAG_ALLOW_REPLACEMENT = 0x01;

	public static final int ALLJOYN_REQUESTNAME_FLAG_REPLACE_EXISTING = 0x02;

	public static final int ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE = 0x04;

	/** A joined session: the attachment that bound the port and the one that joined. */
	private static final class Session {
		final BusAttachment host;
		final BusAttachment joiner;
		final SessionListener listener;

		Session(BusAttachment host, BusAttachment joiner, SessionListener listener) {
			this.host = host;
			this.joiner = joiner;
			this.listener = listener;
		}
	}

	// ---- the in-process bus, shared by every attachment ----
	private static final Object BUS = new Object();
	private static final Map<String, BusAttachment> owners = new HashMap<String, BusAttachment>();
	private static final Map<String, BusAttachment> advertisers = new LinkedHashMap<String, BusAttachment>();
	private static final Map<String, Short> advertisedTransports = new HashMap<String, Short>();
	private static final List<BusAttachment> attachments = new ArrayList<BusAttachment>();
	private static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	private static int nextSessionId = 1;
	private static int nextUniqueId = 1;

	/** Bus callbacks arrive on a bus thread, never on the caller's, as with the router. */
	private static final ExecutorService callbacks = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AllJoynStandInCallbacks");
			t.setDaemon(true);
			return t;
		}
	});

	private final String applicationName;
	private String uniqueName;
	private boolean connected;
	private final List<BusListener> busListeners = new CopyOnWriteArrayList<BusListener>();
	private final Map<String, BusObject> busObjects = new HashMap<String, BusObject>();
	private final List<String> findPrefixes = new ArrayList<String>();
	private final Map<Short, SessionPortListener> boundPorts = new HashMap<Short, SessionPortListener>();

	/**
	 * The RemoteMessage policy is ignored here, while in AllJoyn it decides whether the attachment
	 * takes messages from remote peers; every attachment on this in-process bus reaches every
	 * other.
	 */
	public BusAttachment(String applicationName, RemoteMessage policy) {
		this.applicationName = applicationName;
	}

	public void registerBusListener(BusListener listener) {
		busListeners.add(listener);
	}

	public Status registerBusObject(BusObject busObject, String objPath) {
		synchronized (BUS) {
			if (busObjects.containsKey(objPath)) return Status.BUS_OBJ_ALREADY_EXISTS;
			busObjects.put(objPath, busObject);
			return Status.OK;
		}
	}

	public void unregisterBusObject(BusObject busObject) {
		synchronized (BUS) {
			busObjects.values().remove(busObject);
		}
	}

	public Status connect() {
		synchronized (BUS) {
			if (connected) return Status.BUS_ALREADY_CONNECTED;
			connected = true;
			uniqueName = ":" + applicationName + "." + (nextUniqueId++);
			attachments.add(this);
			return Status.OK;
		}
	}

	public void disconnect() {
		List<Runnable> events = new ArrayList<Runnable>();
		synchronized (BUS) {
			if (!connected) return;
			connected = false;
			attachments.remove(this);
			for (Iterator<Map.Entry<String, BusAttachment>> it = advertisers.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, BusAttachment> entry = it.next();
				if (entry.getValue() == this) {
					it.remove();
					queueFound(events, entry.getKey(), advertisedTransports.remove(entry.getKey()), false, null);
				}
			}
			owners.values().removeIf(owner -> owner == this);
			for (Iterator<Session> it = sessions.values().iterator(); it.hasNext();) {
				final Session session = it.next();
				if (session.host == this || session.joiner == this) {
					it.remove();
				}
			}
			findPrefixes.clear();
			boundPorts.clear();
		}
		dispatch(events);
	}

	/**
	 * The session options are neither checked nor kept, and the port value is bound exactly as
	 * passed, unlike AllJoyn, where SESSION_PORT_ANY asks the bus to pick a port and write it
	 * back.
	 */
	public Status bindSessionPort(Mutable.ShortValue sessionPort, SessionOpts opts, SessionPortListener listener) {
		synchronized (BUS) {
			if (!connected) return Status.BUS_NOT_CONNECTED;
			if (boundPorts.containsKey(sessionPort.value)) return Status.ALLJOYN_BINDSESSIONPORT_REPLY_ALREADY_EXISTS;
			boundPorts.put(sessionPort.value, listener);
			return Status.OK;
		}
	}

	/**
	 * The flags are ignored: a name held by another attachment is refused outright, whereas the
	 * AllJoyn router applies the replacement and queueing flags.
	 */
	public Status requestName(String name, int flags) {
		synchronized (BUS) {
			if (!connected) return Status.BUS_NOT_CONNECTED;
			BusAttachment owner = owners.get(name);
			if (owner != null && owner != this) return Status.ALLJOYN_REQUESTNAME_REPLY_EXISTS;
			owners.put(name, this);
			return Status.OK;
		}
	}

	public Status releaseName(String name) {
		synchronized (BUS) {
			if (owners.get(name) != this) return Status.FAIL;
			owners.remove(name);
			return Status.OK;
		}
	}

	/** Every attachment looking for a prefix of the name hears of it on the bus thread. */
	public Status advertiseName(String name, short transports) {
		List<Runnable> events = new ArrayList<Runnable>();
		synchronized (BUS) {
			if (!connected) return Status.BUS_NOT_CONNECTED;
			if (owners.get(name) != this) return Status.FAIL;
			advertisers.put(name, this);
			advertisedTransports.put(name, transports);
			queueFound(events, name, transports, true, null);
		}
		dispatch(events);
		return Status.OK;
	}

	/**
	 * Reports the names already advertised under the prefix: this attachment's own names first,
	 * since local discovery needs no network round, then the others in the order they appeared.
	 */
	public Status findAdvertisedName(String namePrefix) {
		List<Runnable> events = new ArrayList<Runnable>();
		synchronized (BUS) {
			if (!connected) return Status.BUS_NOT_CONNECTED;
			findPrefixes.add(namePrefix);
			for (int pass = 0; pass < 2; pass++) {
				for (Map.Entry<String, BusAttachment> entry : advertisers.entrySet()) {
					if ((entry.getValue() == this) == (pass == 0) && entry.getKey().startsWith(namePrefix)) {
						queueFound(events, entry.getKey(), advertisedTransports.get(entry.getKey()), true, this);
					}
				}
			}
		}
		dispatch(events);
		return Status.OK;
	}

	/** Asks the host of the name on its bound port; the answer comes to the listener later. */
	public Status joinSession(final String sessionHost, final short sessionPort, final SessionOpts opts,
			final SessionListener listener, final OnJoinSessionListener onJoinSession, final Object context) {
		synchronized (BUS) {
			if (!connected) return Status.BUS_NOT_CONNECTED;
		}
		callbacks.execute(new Runnable() {
			public void run() {
				BusAttachment host;
				SessionPortListener portListener;
				synchronized (BUS) {
					host = advertisers.get(sessionHost);
					if (host == null) host = owners.get(sessionHost);
					portListener = host == null || !host.connected ? null : host.boundPorts.get(sessionPort);
				}
				if (portListener == null) {
					onJoinSession.onJoinSession(Status.ALLJOYN_JOINSESSION_REPLY_NO_SESSION, 0, opts, context);
					return;
				}
				if (!portListener.acceptSessionJoiner(sessionPort, uniqueName, opts)) {
					onJoinSession.onJoinSession(Status.ALLJOYN_JOINSESSION_REPLY_REJECTED, 0, opts, context);
					return;
				}
				// The host's port listener is only asked acceptSessionJoiner; AllJoyn goes on to
				// call its sessionJoined with the new session id, which this stub never does.
				int sessionId;
				synchronized (BUS) {
					sessionId = nextSessionId++;
					sessions.put(sessionId, new Session(host, BusAttachment.this, listener));
				}
				onJoinSession.onJoinSession(Status.OK, sessionId, opts, context);
			}
		});
		return Status.OK;
	}

	/**
	 * Leaving drops the session without telling the other side, here and on disconnect: the stored
	 * SessionListener is never called, whereas AllJoyn reports sessionLost to the member that
	 * remains.
	 */
	public Status leaveSession(int sessionId) {
		synchronized (BUS) {
			Session session = sessions.get(sessionId);
			if (session == null || (session.host != this && session.joiner != this)) {
				return Status.ALLJOYN_LEAVESESSION_REPLY_NO_SESSION;
			}
			sessions.remove(sessionId);
			return Status.OK;
		}
	}

	public ProxyBusObject getProxyBusObject(String busName, String objPath, int sessionId, Class<?>[] busInterfaces) {
		return new ProxyBusObject(this, busName, objPath, sessionId, busInterfaces);
	}

	/** A proxy call: runs the method of the object the host exports at the path, in the session. */
	static Object call(BusAttachment caller, String busName, String objPath, int sessionId, Method method, Object[] args)
			throws BusException {
		BusObject target;
		synchronized (BUS) {
			Session session = sessions.get(sessionId);
			if (session == null || session.joiner != caller || !caller.connected) {
				throw new BusException("no session " + sessionId);
			}
			BusAttachment host = advertisers.get(busName);
			if (host == null) host = owners.get(busName);
			if (host != session.host || !host.connected) {
				throw new BusException(busName + " is not in session " + sessionId);
			}
			target = host.busObjects.get(objPath);
		}
		if (target == null) {
			throw new BusException("no object at " + objPath);
		}
		try {
			Method implementation = target.getClass().getMethod(method.getName(), method.getParameterTypes());
			implementation.setAccessible(true);
			return implementation.invoke(target, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof BusException) throw (BusException) e.getCause();
			throw new BusException(String.valueOf(e.getCause()), e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new BusException(e.toString(), e);
		}
	}

	/**
	 * Queues found (or lost) events for the name to the attachments whose find prefix matches it;
	 * only to onlyTo when given.
	 */
	private static void queueFound(List<Runnable> events, final String name, final Short transports, final boolean found, BusAttachment onlyTo) {
		final short transport = transports == null ? 0 : transports;
		for (final BusAttachment attachment : attachments) {
			if (onlyTo != null && attachment != onlyTo) continue;
			for (final String prefix : attachment.findPrefixes) {
				if (!name.startsWith(prefix)) continue;
				events.add(new Runnable() {
					public void run() {
						for (BusListener listener : attachment.busListeners) {
							if (found) listener.foundAdvertisedName(name, transport, prefix);
							else listener.lostAdvertisedName(name, transport, prefix);
						}
					}
				});
			}
		}
	}

	private static void dispatch(List<Runnable> events) {
		for (Runnable event : events) {
			callbacks.execute(event);
		}
	}
}
