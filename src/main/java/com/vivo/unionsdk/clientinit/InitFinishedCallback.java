package com.vivo.unionsdk.clientinit;

import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.selftest.SelfTestManager;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

/**
 * Forwards to the registered init callback if one exists, then records initMs from the moment the
 * client was delivered, then starts the self-test.
 */
class InitFinishedCallback implements SdkInitCallback {
    final ClientLoadListener listener;
    final long startTime;

    InitFinishedCallback(ClientLoadListener listener, long startTime) {
        this.listener = listener;
        this.startTime = startTime;
    }

    @Override
    public void onInitFinished() {
        if (listener.manager.initCallback != null) {
            listener.manager.initCallback.onInitFinished();
        }
        listener.timing.initMs = System.currentTimeMillis() - startTime;
        LOG.d("SdkInitManager", "init total cost time=" + listener.timing);
        // Posted, so it runs after the client's initSdk has set up PackageInfos, which decides
        // whether the self-test runs.
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                SelfTestManager.start(listener.context);
            }
        });
    }
}
