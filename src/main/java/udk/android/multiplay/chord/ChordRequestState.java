/*
 * Holds one outgoing request and its reply: registRequest records the target and payload,
 * setResponse stores the reply and raises the responded flag, and clear resets all four fields so
 * the holder can be reused.
 */
package udk.android.multiplay.chord;

public class ChordRequestState {

    private String requestTo;

    private byte[] request;

    private boolean responded;

    private byte[] response;

    public void clear() {
        this.requestTo = null;
        this.request = null;
        this.response = null;
        this.responded = false;
    }

    public String getRequestTo() {
        return this.requestTo;
    }

    public byte[] getResponse() {
        return this.response;
    }

    /**
     * The responded flag is not checked here; only the three references decide emptiness.
     */
    public boolean isEmpty() {
        return this.requestTo == null && this.request == null && this.response == null;
    }

    public boolean isResponsed() {
        return this.responded;
    }

    public void registRequest(String target, byte[] data) {
        this.requestTo = target;
        this.request = data;
    }

    public void setResponse(byte[] data) {
        this.response = data;
        this.responded = true;
    }

}
