package udk.android.reader.pdf.collaboration;

import android.content.Context;

import udk.android.util.ProcessCallback;

/**
 * A server annotations of a document are shared through, as XFDF of numbered versions.
 */
public interface CollaborationServerConnector {

	/**
	 * Every method answers through its callback rather than a return value.
	 */
	void userLogin(Context context, String userId, String password, ProcessCallback<String, Exception> callback);

	void getLastXFDFVersion(Context context, String userId, String docId, ProcessCallback<Integer, Exception> callback);

	/**
	 * The callback's Boolean tells whether the commit was accepted.
	 */
	void commitXFDF(Context context, String userId, String docId, int version, String xfdf, ProcessCallback<Boolean, Exception> callback);

	void getLastXFDF(Context context, String userId, String docId, int version, ProcessCallback<String, Exception> callback);
}
