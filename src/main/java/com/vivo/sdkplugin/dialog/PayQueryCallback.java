/*
 * Receives the order query result. Without order info it reports code 105 and cancels the dialog;
 * otherwise it starts payment on the host Activity and sends the payment result to
 * PayResultCallback.
 */
package com.vivo.sdkplugin.dialog;

import android.app.Activity;

import com.vivo.sdkplugin.callback.PayInfoCallback;
import com.vivo.unionsdk.clientinit.SdkInitManager;
import com.vivo.unionsdk.manager.AuthenticManager;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.utils.LOG;

class PayQueryCallback implements PayInfoCallback {

    final BuyClickListener listener;

    PayQueryCallback(BuyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPayInfo(VivoPayInfo payInfo) {
        if (payInfo == null) {
            AuthenticManager.getInstance().onCheckFailed(105);
            // cancel() is used so that the cancel listener set in AuthenticActivity finishes the
            // activity.
            listener.dialog.cancel();
            return;
        }
        // The cast needs the dialog to have been built with an Activity, as AuthenticActivity
        // does.
        Activity activity = (Activity) listener.dialog.getHostContext();
        LOG.d("Authentic.AuthenticDialogActivity", " queryPayGameOrderInfo success and go cashier tab !");
        SdkInitManager.getInstance().getProxyClient().payV2(activity, payInfo, new PayResultCallback(this));
    }
}
