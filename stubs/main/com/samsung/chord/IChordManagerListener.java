/*
 * Stand-in for the Samsung Chord SDK (com.samsung.chord), which no registry serves. Only the
 * members the PDF library calls. Every started ChordManager of this process is a node on one
 * in-process network: nodes join channels by name, see each other join and leave, and send data
 * to a node of a channel; events reach each node on the looper it set with setHandleEventLooper.
 */
package com.samsung.chord;

/**
 * The SDK listener also has onStopped; this one does not.
 */
public interface IChordManagerListener {

	/** The node is up under the given name; reason is ChordManager.STARTED_BY_USER. */
	void onStarted(String name, int reason);
}
