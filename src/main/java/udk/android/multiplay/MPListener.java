/*
 * Callbacks a multiplayer session raises on connection, peers joining or leaving, and data
 * requests.
 */
package udk.android.multiplay;

public interface MPListener {

	public void onConnected(String userId);
	public void onDisconnected();

	public void onUserJoined(String userId);
	public void onUserLeft(String userId);
	
	public byte[] onDataRequested(String fromUserId, byte[] data);
}
