/*
 * Runs ParamsInterceptor, VersionInterceptor and GamePayInterceptor in that order over one shared
 * chain object. Each interceptor receives the chain, reads the activity, ids and callback through
 * its getters, and calls proceed to hand over to the next one. Once all three have proceeded, the
 * callback's verifyOk runs.
 */
package com.vivo.sdkplugin;

import android.app.Activity;

import com.vivo.sdkplugin.interceptor.GamePayInterceptor;
import com.vivo.sdkplugin.interceptor.Interceptor;
import com.vivo.sdkplugin.interceptor.ParamsInterceptor;
import com.vivo.sdkplugin.interceptor.VersionInterceptor;
import com.vivo.unionsdk.open.AuthenticCallback;

import java.util.ArrayList;
import java.util.List;

public class VerifyChain implements Interceptor.Chain{

    private List<Interceptor> handlers = new ArrayList<>();
    /**
     * Index of the next interceptor; it only grows and is never reset.
     */
    private int stepIndex = 0;
    private AuthenticCallback callback;
    private Activity activity;
    private String appId;
    private String appKey;
    private String packageName;
    private String sessionId;

    private VerifyChain(AuthenticCallback callback, Activity activity, String appId,
                        String cpId, String packageName, String openId) {
        this.callback = callback;
        this.activity = activity;
        this.appId = appId;
        // getAppKey returns this cpId argument, and getSessionId returns the openId argument.
        this.appKey = cpId;
        this.packageName = packageName;
        this.sessionId = openId;
    }

    public static VerifyChain create(AuthenticCallback callback, Activity activity, String appId,
                                     String cpId, String packageName, String openId) {
        VerifyChain chain = new VerifyChain(callback, activity, appId, cpId, packageName, openId);
        //初始化一系列相关的验证组件，顺序执行
        chain.handlers.add(new ParamsInterceptor());
        chain.handlers.add(new VersionInterceptor());
        chain.handlers.add(new GamePayInterceptor());
        return chain;
    }

    @Override
    public void proceed() {
        //当所有验证阶段都通过了，就会执行至此，然后执行游戏验证成功回调函数。
        if (stepIndex == handlers.size()) {
            callback.verifyOk();
            return;
        }
        // Incrementing before intercept lets an interceptor call proceed from inside intercept and
        // reach the next step; one that never calls proceed ends the chain without verifyOk.
        Interceptor handler = handlers.get(stepIndex++);
        handler.intercept(this);
    }

    public Activity getActivity(){
        return this.activity;
    }

    public String getAppId(){
        return this.appId;
    }

    public AuthenticCallback getCallback() {
        return this.callback;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getAppKey(){
        return this.appKey;
    }

    public String getSessionId(){
        return this.sessionId;
    }
}
