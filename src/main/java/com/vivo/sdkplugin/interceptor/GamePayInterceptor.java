/*
 * A chain step that asks the server, through PackageInfos.sendRequest, whether payment may go on
 * for the current verification, and branches on the code returned to the callback. Code 0
 * continues the chain, -500 opens the client activity with j_type 1002 and type 2, and any other
 * code ends the chain through the chain callback's verifyFailed. The chain must be a VerifyChain,
 * since it is cast without a check.
 */
package com.vivo.sdkplugin.interceptor;

import android.app.Activity;

import com.vivo.sdkplugin.VerifyChain;
import com.vivo.sdkplugin.callback.VerifyCallback;
import com.vivo.sdkplugin.request.ParamsRequest;
import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.manager.PackageInfos;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.util.HashMap;
import java.util.Map;

public class GamePayInterceptor implements Interceptor {
    @Override
    public void intercept(final Chain chain) {
        LOG.d("Authentic.GamePayInterceptor", "GamePayInterceptor start !");
        final VerifyChain verifyChain = (VerifyChain) chain;
        String pkgName = verifyChain.getActivity().getPackageName();

        ParamsRequest request = new ParamsRequest();
        // Request keys do not match the getter names: key takes getAppId, appId takes getAppKey,
        // openId takes getPackageName and token takes getSessionId, the same mapping
        // ParamsInterceptor uses in its messages.
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", verifyChain.getAppId());
        params.put("appId", verifyChain.getAppKey());
        params.put("openId", verifyChain.getPackageName());
        params.put("token", verifyChain.getSessionId());
        request.setParams(params);
        PackageInfos.getInstance().sendRequest(request, new VerifyCallback() {
            @Override
            public void onVerifyResult(int resultCode) {
                if (resultCode == 0) {
                    verifyChain.proceed();

                } else if (resultCode == -500) {
                    Activity context = verifyChain.getActivity();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("j_type", String.valueOf(1002));
                    params.put("type", "2");
                    String target = "unionapp://union.example/openjump";
                    String url = UrlHelpers.appendParams(target, params);
                    JumpUtils.jumpToClientActivity(context, url, context.getPackageName(), params);

                } else {
                    verifyChain.getCallback().verifyFailed(resultCode);
                }
            }
        }, pkgName);
    }
}
