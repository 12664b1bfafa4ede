/*
 * Starts the self-test and checks that the shared SDK interfaces keep their expected names. start
 * runs a SelfTestTask on a worker thread only when PackageInfos reports self-test enabled and
 * Helpers reports a non-dynamic environment; otherwise it does nothing. verifyKeepRules compares
 * the canonical names of ISdkClient and IClientPolicy with fixed strings and throws a
 * RuntimeException carrying ProGuard keep rules if either differs.
 */
package com.vivo.unionsdk.selftest;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.manager.PackageInfos;
import com.vivo.unionsdk.open.shared.IClientPolicy;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.ThreadUtils;

public class SelfTestManager {

    public static void start(Context context) {
        if (PackageInfos.getInstance().isSelfTestEnabled() && !Helpers.isDynamicEnv()) {
            LOG.i("SelfTestManager", "SelfTestTask start, isDynamic=" + Helpers.isDynamicEnv());
            // The task runs off the calling thread, so start returns without waiting for it.
            ThreadUtils.runOnWorkerThread(new SelfTestTask(context));
        }
    }

    // Fails fast if the shared interfaces were renamed by obfuscation of the host app.
    public static void verifyKeepRules() {
        // Both names are checked before throwing, so one exception covers either mismatch or both.
        boolean isComplete = true;
        if (!TextUtils.equals("com.vivo.unionsdk.open.shared.ISdkClient", ISdkClient.class.getCanonicalName())) {
            isComplete = false;
        }

        if (!TextUtils.equals("com.vivo.unionsdk.open.shared.IClientPolicy", IClientPolicy.class.getCanonicalName())) {
            isComplete = false;
        }
        if (!isComplete) {
            throw new RuntimeException("Class verify error, please append the following configuration (ProGuard). \n"
                                    + "\t-keep class com.vivo.unionsdk.** { *; }\n"
                                    + "\t-dontwarn com.vivo.unionsdk.**\n");
        }

    }
}
