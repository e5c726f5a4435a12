package com.garvirio.crema.module.network.http.dataset;

import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a JSON reply into an object of the given class (arrays too, e.g. Foo[].class).
 */
public class GSONDataSet<T> implements JHHttpConnection.IDataSet {

	/**
	 * One Gson instance is shared by every data set. Gson keeps no state between fromJson calls.
	 */
	static final Gson _gson = new Gson();

	Class<T> _valueType;
	T _data;

	public GSONDataSet(Class<T> valueType) {
		_valueType = valueType;
	}

	/** false (parsing failed) when the body is empty or not JSON of that shape. */
	@Override
	public boolean process(InputStream inputStream) {
		try {
			_data = _gson.fromJson(new InputStreamReader(inputStream, "UTF-8"), _valueType);
		} catch (Exception e) {
			e.printStackTrace();
			// Any read or parse error leaves _data null, so getData never returns the result of an
			// earlier reply.
			_data = null;
		}
		return _data != null;
	}

	public T getData() {
		return _data;
	}
}
