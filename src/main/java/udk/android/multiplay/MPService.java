/*
 * Peer channel service: connect to a named channel, exchange byte requests with joined users, and
 * release resources with dispose.
 */
package udk.android.multiplay;

import java.io.IOException;

public interface MPService {

	public void setListener(MPListener listener);

	public boolean requestConnect(String channelName);
	public void requestDisconnect();
	public byte[] requestDataToUser(String toUserId, byte[] data) throws IOException;
	
	public boolean isConnected();
	public boolean isAvailConnection(String userId);
	
	public void dispose();
}
