package com.vivo.unionsdk;

import android.content.Context;

import com.vivo.unionsdk.report.PayReporter;

/**
 * Sets up what the SDK's reports need before the first one is sent.
 */
public class SdkEnvironment {

    public static void init(Context context) {
        PayReporter.init(context.getApplicationContext());
    }
}
