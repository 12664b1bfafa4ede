/*
 * Holds a fixed set of activity class names, filled once at class load, and reports names outside
 * that set.
 */
package com.vivo.unionsdk;

import java.util.HashSet;

public class ActivityWhitelist {
    private static final HashSet<String> allowedActivities = new HashSet<>();
    
    static {
        // 可信的Activity
        allowedActivities.add("com.vivo.unionsdk.ui.UnionActivity");
        
        // 支付SDK的Activity
        allowedActivities.add("com.alipay.sdk.auth.AuthActivity");
        allowedActivities.add("com.alipay.sdk.app.H5PayActivity");
        allowedActivities.add("com.unionpay.uppay.PayActivity");
    }
    
    public static boolean isUntrustedActivity(String className) {
        // Matching is exact and case-sensitive; a null name is never in the set, so it returns
        // true.
        return !allowedActivities.contains(className);
    }
}
