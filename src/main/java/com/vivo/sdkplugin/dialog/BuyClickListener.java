/*
 * Handles the purchase button by reporting event "291" with "0", hiding the dialog, and querying
 * the order for the app's own package with the current session params. The reply goes to
 * PayQueryCallback, which holds this listener.
 */
package com.vivo.sdkplugin.dialog;

import android.view.View;

import com.vivo.sdkplugin.pay.PayInfoParams;
import com.vivo.unionsdk.manager.AuthenticManager;
import com.vivo.unionsdk.manager.PackageInfos;

class BuyClickListener implements View.OnClickListener {

    final AuthenticActivity.GameBuyDialog dialog;

    BuyClickListener(AuthenticActivity.GameBuyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AuthenticActivity.report(dialog.getContext(), "291", "0");
        // dismiss() rather than cancel() keeps the cancel listener from finishing the activity
        // while the query and payment are pending.
        dialog.dismiss();
        PayInfoParams payInfo = new PayInfoParams();
        payInfo.setSessionParams(AuthenticManager.getInstance().getSessionParams());
        PackageInfos.getInstance().queryPayGameOrderInfo(payInfo, new PayQueryCallback(this), dialog.getContext().getPackageName());
    }

}
