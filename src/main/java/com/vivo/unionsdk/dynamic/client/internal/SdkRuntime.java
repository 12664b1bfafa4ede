/*
 * Holds process-wide SDK state in a lazily created singleton. init stores the context, degrade
 * flag and client version, and the getters read them back. Before init runs, isH5Mode reads false,
 * getContext returns null and getClientVersion returns a fixed default.
 */
package com.vivo.unionsdk.dynamic.client.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.open.shared.ISdkClient;

public class SdkRuntime {

    private boolean h5Mode;
    private Context appContext;
    private String clientVersion;

    private SdkRuntime() {

    }

    public static SdkRuntime getInstance() {
        // The holder class is initialised on the first call, so the instance is created lazily
        // under the JVM's class-initialisation lock.
        return InstanceHolder.INSTANCE;
    }

    /**
     * Every call replaces all three values, so the most recent init wins.
     */
    public void init(Context context, ISdkClient client, boolean h5Mode, String clientVersion) {
        appContext = context;
        this.h5Mode = h5Mode;
        this.clientVersion = clientVersion;
    }

    public boolean isH5Mode() {
        return h5Mode;
    }

    public Context getContext() {
        return appContext;
    }

    public String getClientVersion() {
        // A null or empty version, for example when init received "" or never ran, yields the
        // built-in default string.
        if (TextUtils.isEmpty(clientVersion)) {
            return "4.7.7.1";
        }
        return clientVersion;
    }

    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final SdkRuntime INSTANCE = new SdkRuntime();
    }
}
