/*
 * Turns a successful 50202 callback into a numeric authentication result: it reads
 * authenticResultCode, parses it as an integer and hands the outcome to
 * PackageInfos.onAuthenticResult. When isSucc is false nothing is reported.
 */
package com.vivo.sdkplugin.callback;

import android.content.Context;

import com.vivo.unionsdk.cmd.Callback;
import com.vivo.unionsdk.manager.PackageInfos;
import com.vivo.unionsdk.utils.LOG;

public class AuthenticStatusCallback extends Callback {

    public AuthenticStatusCallback() {
        super(50202);
    }

    @Override
    protected void doExec(Context context, boolean isSucc) {
        if (isSucc) {
            // 103 when reading the result aborts, 104 when it cannot be parsed
            int result = 103;
            try {
                String origin = getParam("authenticOriginCode");
                String resultStr = getParam("authenticResultCode");
                LOG.d("Authentic.QueryAuthenticStatusCallback",
                        "doExec: origin = " + origin + "; result = " + resultStr);
                // Integer.valueOf throws for a missing or non-numeric value, so both cases report
                // 104; "0" reports 0.
                result = Integer.valueOf(resultStr);
            } catch (Exception e) {
                result = 104;
                LOG.e("Authentic.QueryAuthenticStatusCallback",
                        "parser result is error. " + e);
            } finally {
                // Running in finally means onAuthenticResult is called once per successful
                // callback, whether parsing succeeds or the catch ran.
                PackageInfos.getInstance().onAuthenticResult(result);
            }
        }
    }
}
