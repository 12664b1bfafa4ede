/*
 * Builds a VivoPayInfo from the parameters of a 50203 callback and passes it to
 * PackageInfos.sendPayInfo. The success flag is not consulted, so the result of createPayInfo is
 * forwarded as is, including null.
 */
package com.vivo.sdkplugin.callback;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.cmd.Callback;
import com.vivo.unionsdk.manager.PackageInfos;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.utils.LOG;

public class GameOrderInfoCallback extends Callback {
    public GameOrderInfoCallback() {
        super(50203);
    }

    /**
     * Only the exact resultCode "0" produces a pay info; any other code, including a missing one,
     * returns null before the builder is touched.
     */
    private VivoPayInfo createPayInfo() {
        String retcode = getParam("resultCode");
        LOG.d("authentic.UnionRemotePayGameOrderInfoCallback", "createVivoPayInfo retCode = " + retcode);
        if (!TextUtils.equals(retcode, "0")) {
            return null;
        }
        VivoPayInfo.Builder builder = new VivoPayInfo.Builder();
        builder.setAppId(getParam("appId"));
        builder.setCpOrderNo(getParam("cpOrderNumber"));
        builder.setProductName(getParam("productName"));
        builder.setProductDesc(getParam("productDesc"));
        builder.setOrderAmount(getParam("orderAmount"));
        builder.setVivoSignature(getParam("vivoSignature"));
        builder.setExtUid(getParam("extuid"));
        builder.setNotifyUrl(getParam("notifyUrl"));
        builder.setExpireTime(getParam("expireTime"));
        // subPkgName is a fixed value while payOperationType is copied from the callback, both
        // going into the extra parameter map rather than dedicated builder fields.
        builder.appendExtParams("subPkgName", "com.vivo.game");
        builder.appendExtParams("payOperationType", getParam("payOperationType"));
        builder.setExtInfo(getParam("extInfo"));
        return builder.build();
    }

    @Override
    protected void doExec(Context context, boolean success) {
        VivoPayInfo info = createPayInfo();
        PackageInfos.getInstance().sendPayInfo(info);
    }

}
