/*
 * Builds the SDK client for a game. createClient asks ConnectDegradeManager whether to degrade,
 * and picks a VivoSdkClient if so and a DelegatingClient otherwise. It then records that choice in
 * SdkRuntime and starts GameLifecycleManager before returning the client. createDegradeClient
 * skips all of this and just returns a new VivoSdkClient.
 */
package com.vivo.unionsdk.dynamic.client.internal;

import android.content.Context;
import android.util.SparseArray;

import com.vivo.unionsdk.client.base.BaseClient;
import com.vivo.unionsdk.client.base.DelegatingClient;
import com.vivo.unionsdk.client.base.VivoSdkClient;
import com.vivo.unionsdk.manager.ConnectDegradeManager;
import com.vivo.unionsdk.manager.lifecycle.GameLifecycleManager;
import com.vivo.unionsdk.open.shared.ActivityInfo;
import com.vivo.unionsdk.open.shared.IClientPolicy;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

public class ClientPolicyImpl implements IClientPolicy {

    private static final String TAG = "ClientPolicyImpl";

    @Override
    public ISdkClient createClient(Context context, String clientVersion, SparseArray<ActivityInfo> activityMap, int subGameType) {
        boolean isH5Mode = ConnectDegradeManager.getInstance().checkDegradeMode(context, subGameType);
        LOG.d(TAG, "isVivoMobile:" + Helpers.isVivoMobile() + " H5Model:" + isH5Mode);
        BaseClient client = isH5Mode ? new VivoSdkClient() : new DelegatingClient();
        // Stores the same context, the degrade flag and the caller's version in the singleton; an
        // empty version later reads back as SdkRuntime's built-in default.
        SdkRuntime.getInstance().init(context, client, isH5Mode, clientVersion);
        GameLifecycleManager.getInstance().init(context, activityMap);
        return client;
    }

    @Override
    public ISdkClient createDegradeClient(Context context) {
        // Does not touch SdkRuntime or GameLifecycleManager, so state from an earlier createClient
        // call stays as it was.
        return new VivoSdkClient();
    }
}
