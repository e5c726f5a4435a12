/*
 * Wraps GSONDataSet's stream parsing, returning its result unchanged and logging a duration under
 * the "performance" tag.
 */
package com.garvirio.crema.lunar.sync.connection.dataset;

import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.util.Log;

import java.io.InputStream;

public class CremaDataSet<T> extends GSONDataSet<T> {

	public CremaDataSet(Class<T> valueType) {
		super(valueType);
	}

	
	
	@Override
	public boolean process(InputStream in) {
		// Parsing is delegated entirely to the superclass.
		boolean result = super.process(in);
		

		long prev = System.currentTimeMillis();
		long after = System.currentTimeMillis();
		
		long during = after - prev;		
		Log.d("performance", "decode - " + during);
		
		
		return result;
	}

}
