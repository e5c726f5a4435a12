/*
 * Holds one joined peer: its user id, the session id used to leave that session, and the proxy
 * interface through which requests reach it.
 */
package udk.android.multiplay.alljoyn;

public class AlljoynNode {

	private CommInterface commInterface;
	
	private String nodeName;
	private int sessionId;
	
	public AlljoynNode(String nodeName, int sessionId, CommInterface commInterface){
		this.nodeName = nodeName;
		this.sessionId = sessionId;
		this.commInterface = commInterface;
	}
	
	public CommInterface getCommInterface() {
		return commInterface;
	}
	
	public String getNodeName() {
		return nodeName;
	}
	public int getSessionId() {
		return sessionId;
	}
}
