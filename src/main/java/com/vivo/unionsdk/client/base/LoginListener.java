/*
 * Moves a finished login back onto the UI thread: each onLogin posts a LoginTask that reads the
 * owning LoginWorker's activity.
 */
package com.vivo.unionsdk.client.base;

import com.vivo.unionsdk.manager.LoginCallback;
import com.vivo.unionsdk.utils.ThreadUtils;

class LoginListener implements LoginCallback {
    final LoginWorker owner;

    LoginListener(LoginWorker owner) {
        this.owner = owner;
    }

    @Override
    public void onLogin() {
        ThreadUtils.runOnUiThread(new LoginTask(this));
    }
}
