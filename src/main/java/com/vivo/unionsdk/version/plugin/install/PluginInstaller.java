package com.vivo.unionsdk.version.plugin.install;

import android.content.Context;

import com.vivo.unionsdk.manager.PrivacyManager;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.version.entity.UpgradeEntity;
import com.vivo.unionsdk.version.request.CheckUpgradeRequest;
import com.vivo.unionsdk.version.request.DownloadRequest;

/**
 * Checks for a newer plug-in version and downloads and installs it; the next start loads it.
 * The check runs once per process. A call before privacy consent starts nothing, because the
 * request would be dropped, so the call made after consent still starts it.
 */
public class PluginInstaller {
    private static PluginInstaller instance;

    private final Context context;
    private boolean started;

    private PluginInstaller(Context context) {
        this.context = context;
    }

    /**
     * Returns the process-wide installer and starts the check if it has not run yet.
     */
    public static synchronized PluginInstaller getInstance(Context context) {
        if (instance == null) {
            instance = new PluginInstaller(context.getApplicationContext());
        }
        instance.start();
        return instance;
    }

    public static void install(Context context) {
        getInstance(context);
    }

    private void start() {
        if (started) {
            return;
        }
        if (!PrivacyManager.getInstance().getPassed()) {
            LOG.d("PluginInstaller", "privacy not passed, check later");
            return;
        }
        started = true;
        LOG.d("PluginInstaller", "check upgrade");
        CheckUpgradeRequest.check(context, new CheckUpgradeRequest.Callback() {
            @Override
            public void onResult(UpgradeEntity entity) {
                DownloadRequest.download(context, entity);
            }
        });
    }
}
