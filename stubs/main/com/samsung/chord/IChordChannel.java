/*
 * Stand-in for the Samsung Chord SDK (com.samsung.chord), which no registry serves. Only the
 * members the PDF library calls. Every started ChordManager of this process is a node on one
 * in-process network: nodes join channels by name, see each other join and leave, and send data
 * to a node of a channel; events reach each node on the looper it set with setHandleEventLooper.
 */
package com.samsung.chord;

import java.util.List;

public interface IChordChannel {

	String getName();

	/** The other nodes in the channel. */
	List<String> getJoinedNodeList();

	/** False when the node is not in the channel. */
	boolean sendData(String toNode, String payloadType, byte[][] payload);
}
