/*
 * Receives the client built by ClientLoader, stores it and the loader's degrade client on
 * SdkInitManager, records how long loading took and reports it with the result code. It then posts
 * InitTask to the UI thread, paired with an InitFinishedCallback whose clock starts here.
 */
package com.vivo.unionsdk.clientinit;

import android.content.Context;

import com.vivo.unionsdk.dynamic.stability.StabilityReporter;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.ThreadUtils;

class ClientLoadListener implements ClientLoader.LoadCallback {
    final VivoConfigInfo info;
    final String appId;
    final Context context;
    final StabilityReporter.LoadTimingRecord timing;
    final long startTime;
    final SdkInitManager manager;
    final ClientLoader loader;

    ClientLoadListener(SdkInitManager manager, ClientLoader loader, StabilityReporter.LoadTimingRecord timing, long startTime, Context context, String appId, VivoConfigInfo info) {
        this.manager = manager;
        this.loader = loader;
        this.timing = timing;
        this.startTime = startTime;
        this.context = context;
        this.appId = appId;
        this.info = info;
    }

    @Override
    public void onClientLoaded(ISdkClient client, int resultCode) {
        LOG.d("SdkInitManager", "client load success, loader=" + client.getClass().getClassLoader());
        // Both fields are set before InitTask is posted, because InitTask reads manager.client.
        // The degrade client is read only now because the loader fills it while it builds the
        // client.
        manager.client = client;
        manager.degradeClient = loader.getDegradeClient();
        // startTime was taken in SdkInitManager.init before loading began, so this spans the whole
        // background load.
        timing.loadClientMs = System.currentTimeMillis() - startTime;

        long initStartTime = System.currentTimeMillis();
        StabilityReporter.report(context, resultCode, timing);
        InitFinishedCallback initFinishedCallback = new InitFinishedCallback(this, initStartTime);

        ThreadUtils.runOnUiThread(new InitTask(this, initFinishedCallback));
    }
}
