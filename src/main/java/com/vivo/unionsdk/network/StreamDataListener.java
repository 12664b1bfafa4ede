/*
 * NetworkTask passes raw response streams to readStream; the inherited success and failure
 * callbacks do nothing unless overridden.
 */
package com.vivo.unionsdk.network;

import java.io.InputStream;

public abstract class StreamDataListener implements DataLoadListener {

	public abstract void readStream(InputStream inputStream);

	@Override
	public void onDataLoadSucceeded(DataEntity entity) {

	}

	@Override
	public void onDataLoadFailed(DataLoadError dataLoadError) {

	}

}
