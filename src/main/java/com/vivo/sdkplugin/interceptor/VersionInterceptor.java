/*
 * Lets the chain continue only when AuthenticManager.checkApkAbility2 accepts "authentic";
 * otherwise it opens the client activity with j_type 1002 and type 1 and does not proceed.
 * GamePayInterceptor uses the same jump with type 2.
 */
package com.vivo.sdkplugin.interceptor;

import android.app.Activity;

import com.vivo.sdkplugin.VerifyChain;
import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.manager.AuthenticManager;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;
import java.util.Map;

public class VersionInterceptor implements Interceptor {
    /**
     * Appends j_type and type to the fixed openjump target, then passes both the URL and the same
     * map to jumpToClientActivity with the activity's own package name.
     */
    private void showUpgradeDialog(Chain chain) {
        Activity context = ((VerifyChain) chain).getActivity();
        Map<String, String> params = new HashMap<String, String>();
        params.put("j_type", String.valueOf(1002));
        params.put("type", "1");
        String target = "unionapp://union.example/openjump";
        String url = UrlHelpers.appendParams(target, params);
        JumpUtils.jumpToClientActivity(context, url, context.getPackageName(), params);

    }

    @Override
    public void intercept(Chain chain) {
        LOG.d("Authentic.VersionInterceptor", "VersionInterceptor start !");
        if (AuthenticManager.getInstance().checkApkAbility2("authentic")) {
            LOG.d("Authentic.VersionInterceptor", "VersionInterceptor OK !");
            chain.proceed();

        } else {
            LOG.d("Authentic.VersionInterceptor", "VersionInterceptor failed And Go Dialog !");
            showUpgradeDialog(chain);
        }
    }
}
