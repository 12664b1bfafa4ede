/*
 * Checks that the VerifyChain carries every required input before the later steps run, then either
 * proceeds or reports failure code 100 to AuthenticManager. The checks run in a fixed order and
 * only the first missing item becomes the reason.
 */
package com.vivo.sdkplugin.interceptor;

import android.text.TextUtils;

import com.vivo.sdkplugin.VerifyChain;
import com.vivo.unionsdk.manager.AuthenticManager;
import com.vivo.unionsdk.utils.LOG;

public class ParamsInterceptor implements Interceptor {
    @Override
    public void intercept(Chain chain) {
        LOG.d("Authentic.ParamsInterceptor", "params interceptor start !");
        String reason = "";
        VerifyChain verifyChain = (VerifyChain) chain;
        if (TextUtils.isEmpty(verifyChain.getAppId())) {
            reason = "key is null";

        } else if (verifyChain.getActivity() == null) {
            reason = "context is null";

        } else if (verifyChain.getCallback() == null) {
            reason = "callback is null";

        } else if (TextUtils.isEmpty(verifyChain.getAppKey())) {
            reason = "appId is null";

        } else if (TextUtils.isEmpty(verifyChain.getPackageName())) {
            reason = "openId is null";

        } else if (TextUtils.isEmpty(verifyChain.getSessionId())) {
            reason = "token is null";
        }

        // An empty reason means every check passed. Failure goes to AuthenticManager rather than
        // to the chain's callback, which may itself be the missing item.
        if (TextUtils.isEmpty(reason)) {
            LOG.i("Authentic.ParamsInterceptor", "params verify is ok !");
            chain.proceed();

        } else {
            LOG.i("Authentic.ParamsInterceptor", "params verify is fail !" + reason);
            AuthenticManager.getInstance().onCheckFailed(100);
        }
    }
}
