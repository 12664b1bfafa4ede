/*
 * Runs on the UI thread after login, opening the sub-account login web page in the owning worker's
 * activity through WebManager and then reporting event 196 for that same activity.
 */
package com.vivo.unionsdk.client.base;

import android.app.Activity;

import com.vivo.unionsdk.manager.WebManager;
import com.vivo.unionsdk.report.PayReporter;
import com.vivo.unionsdk.utils.SafetyTask;

class LoginTask extends SafetyTask {
    final LoginListener listener;

    LoginTask(LoginListener listener) {
        this.listener = listener;
    }

    public void doTask() {
        Activity activity = this.listener.owner.activity;
        WebManager.getInstance().openWebPage(activity, "https://web.example/game-subaccount-login", 0);

        PayReporter.reportEventWithParams(activity, "196", new String[]{"1"});
    }
}
