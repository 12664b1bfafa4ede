/*
 * Ends the purchase flow by mapping the payment result to onCheckOk or onCheckFailed, then
 * cancelling the purchase dialog so that the activity finishes. The dialog is reached through
 * PayQueryCallback and BuyClickListener.
 */
package com.vivo.sdkplugin.dialog;

import com.vivo.unionsdk.manager.AuthenticManager;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;

class PayResultCallback implements VivoPayCallback {

    final PayQueryCallback callback;

    PayResultCallback(PayQueryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onVivoPayResult(int actionType, OrderResultInfo orderResultInfo) {
        // 0 means the payment succeeded; any other code is passed on as the failure reason
        if (actionType == 0) {
            AuthenticManager.getInstance().onCheckOk();
        } else {
            // A failed payment's actionType is passed to the same onCheckFailed that receives the
            // dialogs' fixed codes, such as 106.
            AuthenticManager.getInstance().onCheckFailed(actionType);
        }
        callback.listener.dialog.cancel();
    }

}
