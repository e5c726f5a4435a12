package udk.android.multiplay.alljoyn;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusMethod;

/**
 * The bus interface every node exports at /CommService: a peer sends its user id and request
 * bytes and gets the reply bytes back.
 */
@BusInterface(name = "udk.comm.CommInterface")
public interface CommInterface {

	/**
	 * Called on this node by a remote peer; the returned bytes go back to that peer as its reply.
	 */
	@BusMethod
	public byte[] request(String fromUserId, byte[] data) throws BusException;
}
