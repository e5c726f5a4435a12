/*
 * Stand-in for the Samsung Chord SDK (com.samsung.chord), which no registry serves. Only the
 * members the PDF library calls. Every started ChordManager of this process is a node on one
 * in-process network: nodes join channels by name, see each other join and leave, and send data
 * to a node of a channel; events reach each node on the looper it set with setHandleEventLooper.
 */
package com.samsung.chord;

public interface IChordChannelListener {

	void onNodeJoined(String fromNode, String fromChannel);

	void onNodeLeft(String fromNode, String fromChannel);

	void onDataReceived(String fromNode, String fromChannel, String payloadType, byte[][] payload);

	/**
	 * The SDK calls these file callbacks during file transfers; ChordManager here sends data only
	 * and never calls them.
	 */
	void onFileWillReceive(String fromNode, String fromChannel, String fileName, String hash, String fileType, String exchangeId, long fileSize);

	void onFileChunkReceived(String fromNode, String fromChannel, String fileName, String hash, String fileType, String exchangeId, long fileSize, long offset);

	void onFileReceived(String fromNode, String fromChannel, String fileName, String hash, String fileType, String exchangeId, long fileSize, String tmpFilePath);

	void onFileChunkSent(String toNode, String toChannel, String fileName, String hash, String fileType, String exchangeId, long fileSize, long offset, long chunkSize);

	void onFileSent(String toNode, String toChannel, String fileName, String hash, String fileType, String exchangeId);

	void onFileFailed(String node, String channel, String fileName, String hash, String exchangeId, int reason);

	void onMultiFilesWillReceive(String fromNode, String fromChannel, String fileName, String taskId, int totalCount, String fileType, long fileSize);

	void onMultiFilesChunkReceived(String fromNode, String fromChannel, String fileName, String taskId, int index, String fileType, long fileSize, long offset);

	void onMultiFilesReceived(String fromNode, String fromChannel, String fileName, String taskId, int index, String fileType, long fileSize, String tmpFilePath);

	void onMultiFilesChunkSent(String toNode, String toChannel, String fileName, String taskId, int index, String fileType, long fileSize, long offset, long chunkSize);

	void onMultiFilesSent(String toNode, String toChannel, String fileName, String taskId, int index, String fileType);

	void onMultiFilesFailed(String node, String channel, String fileName, String taskId, int index, int reason);

	void onMultiFilesFinished(String node, String channel, String taskId, int reason);
}
