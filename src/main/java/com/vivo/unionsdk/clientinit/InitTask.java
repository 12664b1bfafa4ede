/*
 * Runs on the UI thread as posted by ClientLoadListener: it starts the manager's invoke queue with
 * the loaded client, app id, info map and both init callbacks, and stores how long that start call
 * took in timing.initTaskMs.
 */
package com.vivo.unionsdk.clientinit;

import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.utils.SafetyTask;

class InitTask extends SafetyTask {
    final ClientLoadListener listener;
    final SdkInitCallback callback;

    InitTask(ClientLoadListener listener, SdkInitCallback callback) {
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public void doTask() {
        long startTimeMs = System.currentTimeMillis();
        listener.manager.invokeQueue.start(listener.manager.client, listener.context, listener.appId, listener.manager.infoMap, callback, listener.info.getInitCallback());
        listener.timing.initTaskMs = System.currentTimeMillis() - startTimeMs;
    }
}
