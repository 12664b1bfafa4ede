package com.vivo.unionsdk.manager;

import android.content.Context;

import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.clientinit.SdkInitManager;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.report.PayReporter;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;

/**
 * init must run before degrade, which reads appContext and would fail on null.
 */
public class ConnectDegradeManager {
    private static class ConnectDegradeManagerHolder {
        public static ConnectDegradeManager instance =
                new ConnectDegradeManager();
    }

    public static ConnectDegradeManager getInstance() {
        return ConnectDegradeManagerHolder.instance;
    }

    private Context appContext;
    private String appKey;
    private VivoConfigInfo configInfo;

    /**
     * Set once by degrade and never cleared here. It only matters on non-vivo devices with the H5
     * switch off.
     */
    private boolean degraded = false;
    private ConnectDegradeManager() {
    }

    public void init(Context context, String appKey, VivoConfigInfo configInfo) {
        this.appContext = context.getApplicationContext();
        this.appKey = appKey;
        this.configInfo = configInfo;
    }

    public void degrade() {
        this.degraded = true;
        LOG.d("ConnectDegradeManager", "doDegradeAction..");
        // Consent already given survives the web client's init.
        configInfo.setPassPrivacy(configInfo.isPassPrivacy() || PrivacyManager.getInstance().getPassed());
        SdkInitManager.getInstance().degrade(appContext, appKey, configInfo);
        HashMap<String, String> params = new HashMap<>();
        params.put("key", "9050");
        PayReporter.reportWithCode(params,
                appContext, 1,
                appContext.getPackageName(), null);
    }

    /**
     * Reads the H5/APK model switches; a type of 2 forces the switch off.
     * On non-vivo devices with the switch off, returns whether a degrade has happened.
     */
    public boolean checkDegradeMode(Context context, int type) {
        boolean h5Mode;
        if (Helpers.isVivoMobile()) {
            h5Mode = SdkPreferences.getInstance(context).getBoolean("H5ModelList");
        } else {
            // On non-vivo devices the APK switch is inverted: an APK-mode flag of true means H5 is
            // off.
            h5Mode = !SdkPreferences.getInstance(context).getBoolean("APKModelList");
        }
        LOG.d("ConnectDegradeManager", "isVivoMobile:" + Helpers.isVivoMobile() + "   H5Model:" + h5Mode);
        if (type == 2) {
            h5Mode = false;
        }
        return shouldDegrade(h5Mode);
    }

    /**
     * On vivo devices the result is h5Mode. On others it is true if h5Mode is true, else whether
     * degrade has run.
     */
    public boolean shouldDegrade(boolean h5Mode) {
        if (Helpers.isVivoMobile() || h5Mode) {
            return h5Mode;
        }
        return this.degraded;
    }
}
