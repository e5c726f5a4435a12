/*
 * Keeps one shared instance that shows a short Toast naming the failure type for three
 * JHHttpConnection error codes, and ignores any other code.
 */
package com.garvirio.crema.lunar.common;

import android.content.Context;
import android.widget.Toast;

import com.garvirio.crema.module.network.http.JHHttpConnection;

public class CremaErrorControler {

	private static CremaErrorControler	mCremaErrorControler = null;
	private Context						mContext			 = null;
	
	
	/**
	 * Creates the instance lazily on the first call, so the Context passed then is kept and
	 * contexts passed in later calls are ignored.
	 */
	public static CremaErrorControler getInstance(Context context) {
		if (mCremaErrorControler == null)
			mCremaErrorControler = new CremaErrorControler(context);
		return mCremaErrorControler;
	}
	
	
	public CremaErrorControler(Context context) {
		this.mContext = context;
	}
	
	public boolean isError() {
		
		return false;
	}
	
	
	public void showNotConnectinternet() {
	}
	
	/**
	 * Server 접속 에러를 Toast로 화면에 출력한다.
	 * @param type
	 */
	public void Exception(int type) {
		// Each toast shows the constant's name as a literal string, not a resource string.
		switch (type) {
			case JHHttpConnection.CONNECTION_MALFORM_FAIL:
				Toast.makeText(mContext, "CONNECTION_MALFORM_FAIL", Toast.LENGTH_SHORT).show();
				break;
			case JHHttpConnection.CONNECTION_FAIL:
				Toast.makeText(mContext, "CONNECTION_FAIL", Toast.LENGTH_SHORT).show();
				break;
			case JHHttpConnection.CONNECTION_SOCKET_TIMEOUT:
				Toast.makeText(mContext, "CONNECTION_SOCKET_TIMEOUT", Toast.LENGTH_SHORT).show();
				break;
			default :
				break;
		}

	}
}
