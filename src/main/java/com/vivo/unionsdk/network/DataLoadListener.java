package com.vivo.unionsdk.network;

/**
 * Receives the outcome of a DataRequest, on the worker thread that ran it.
 */
public interface DataLoadListener {
    void onDataLoadSucceeded(DataEntity entity);

    void onDataLoadFailed(DataLoadError error);
}
