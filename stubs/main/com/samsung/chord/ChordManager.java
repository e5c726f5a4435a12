/*
 * Stand-in for the Samsung Chord SDK (com.samsung.chord), which no registry serves. Only the
 * members the PDF library calls. Every started ChordManager of this process is a node on one
 * in-process network: nodes join channels by name, see each other join and leave, and send data
 * to a node of a channel; events reach each node on the looper it set with setHandleEventLooper.
 */
package com.samsung.chord;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChordManager {

	public static final int INTERFACE_TYPE_WIFI = 0;

	public static final int ERROR_NONE = 0;

	public static final int ERROR_INVALID_STATE = 1;

	public static final int ERROR_INVALID_INTERFACE = 2;

	public static final int STARTED_BY_USER = 0;

	/** channel name -> (node name -> its manager and listener), in join order */
	private static final Map<String, Map<String, Member>> network = new LinkedHashMap<String, Map<String, Member>>();

	private static int nextNode = 1;

	private static final class Member {
		final ChordManager manager;
		final IChordChannelListener listener;

		Member(ChordManager manager, IChordChannelListener listener) {
			this.manager = manager;
			this.listener = listener;
		}
	}

	private final class Channel implements IChordChannel {
		private final String name;

		Channel(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public List<String> getJoinedNodeList() {
			synchronized (network) {
				List<String> nodes = new ArrayList<String>();
				Map<String, Member> members = network.get(name);
				if (members != null) {
					for (String node : members.keySet()) {
						if (!node.equals(nodeName)) nodes.add(node);
					}
				}
				return nodes;
			}
		}

		public boolean sendData(String toNode, final String payloadType, final byte[][] payload) {
			final Member to;
			final String from;
			synchronized (network) {
				Map<String, Member> members = network.get(name);
				if (members == null || nodeName == null || !members.containsKey(nodeName)) return false;
				to = members.get(toNode);
				from = nodeName;
			}
			if (to == null) return false;
			to.manager.post(new Runnable() {
				public void run() {
					to.listener.onDataReceived(from, name, payloadType, payload);
				}
			});
			return true;
		}
	}

	private String tempDirectory;

	private Looper eventLooper;

	private String nodeName;

	private final Map<String, Channel> joined = new LinkedHashMap<String, Channel>();

	/** Each call gives its caller a node of its own, so one process can hold several. */
	public static ChordManager getInstance(Context context) {
		return new ChordManager();
	}

	/**
	 * Stored only: nothing here receives files, so the directory goes unused, unlike the SDK,
	 * which keeps incoming files in it.
	 */
	public void setTempDirectory(String path) {
		this.tempDirectory = path;
	}

	public void setHandleEventLooper(Looper looper) {
		this.eventLooper = looper;
	}

	/**
	 * Always Wi-Fi, connected or not; the SDK lists only the interfaces the device can use at the
	 * moment.
	 */
	public List<Integer> getAvailableInterfaceTypes() {
		List<Integer> types = new ArrayList<Integer>();
		types.add(INTERFACE_TYPE_WIFI);
		return types;
	}

	/** Starts the node; onStarted comes on the event looper with the node's name. */
	public int start(int interfaceType, final IChordManagerListener listener) {
		if (interfaceType != INTERFACE_TYPE_WIFI) return ERROR_INVALID_INTERFACE;
		if (eventLooper == null || listener == null) return ERROR_INVALID_STATE;
		final String name;
		synchronized (network) {
			if (nodeName != null) return ERROR_INVALID_STATE;
			nodeName = name = "Node" + (nextNode++);
		}
		post(new Runnable() {
			public void run() {
				listener.onStarted(name, STARTED_BY_USER);
			}
		});
		return ERROR_NONE;
	}

	/** Joins the channel: the node hears of those already in it, and they hear of the node. */
	public IChordChannel joinChannel(final String channelName, IChordChannelListener listener) {
		List<Member> others = new ArrayList<Member>();
		List<String> otherNames = new ArrayList<String>();
		final String self;
		Channel channel;
		synchronized (network) {
			if (nodeName == null || channelName == null || listener == null) return null;
			channel = joined.get(channelName);
			if (channel != null) return channel;
			self = nodeName;
			Map<String, Member> members = network.get(channelName);
			if (members == null) {
				members = new LinkedHashMap<String, Member>();
				network.put(channelName, members);
			}
			for (Map.Entry<String, Member> entry : members.entrySet()) {
				others.add(entry.getValue());
				otherNames.add(entry.getKey());
			}
			members.put(self, new Member(this, listener));
			channel = new Channel(channelName);
			joined.put(channelName, channel);
		}
		for (final Member other : others) {
			other.manager.post(new Runnable() {
				public void run() {
					other.listener.onNodeJoined(self, channelName);
				}
			});
		}
		final IChordChannelListener own = listener;
		for (final String other : otherNames) {
			post(new Runnable() {
				public void run() {
					own.onNodeJoined(other, channelName);
				}
			});
		}
		return channel;
	}

	public void leaveChannel(final String channelName) {
		List<Member> others = new ArrayList<Member>();
		final String self;
		synchronized (network) {
			if (joined.remove(channelName) == null) return;
			self = nodeName;
			Map<String, Member> members = network.get(channelName);
			members.remove(self);
			others.addAll(members.values());
			if (members.isEmpty()) network.remove(channelName);
		}
		for (final Member other : others) {
			other.manager.post(new Runnable() {
				public void run() {
					other.listener.onNodeLeft(self, channelName);
				}
			});
		}
	}

	public List<IChordChannel> getJoinedChannelList() {
		synchronized (network) {
			return new ArrayList<IChordChannel>(joined.values());
		}
	}

	/** Leaves every channel and stops the node. */
	public void stop() {
		List<String> channels;
		synchronized (network) {
			channels = new ArrayList<String>(joined.keySet());
		}
		for (String channel : channels) {
			leaveChannel(channel);
		}
		synchronized (network) {
			nodeName = null;
		}
	}

	public void close() {
		stop();
	}

	private void post(Runnable event) {
		Looper looper = eventLooper;
		if (looper != null) {
			new Handler(looper).post(event);
		}
	}
}
