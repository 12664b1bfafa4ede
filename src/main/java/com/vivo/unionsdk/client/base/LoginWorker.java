package com.vivo.unionsdk.client.base;

import android.app.Activity;

import com.vivo.unionsdk.manager.CookieShareManager;
import com.vivo.unionsdk.manager.ShareCookieCallback;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;

/**
 * Runs on the worker thread for VivoSdkClient.login. It restores the shared login cookies first,
 * so the login page can see an account saved by another game, then opens the page through
 * LoginListener.
 */
class LoginWorker extends SafetyTask {
    final VivoSdkClient client;
    final Activity activity;

    LoginWorker(VivoSdkClient client, Activity activity) {
        this.client = client;
        this.activity = activity;
    }

    @Override
    public void doTask() {
        LOG.d("LoginWorker", "sync share cookie before login");
        // syncShareCookie calls onFinish exactly once, whether or not cookies were restored.
        CookieShareManager.getInstance(activity).syncShareCookie(new ShareCookieCallback() {
            @Override
            public void onFinish() {
                new LoginListener(LoginWorker.this).onLogin();
            }
        });
    }
}
