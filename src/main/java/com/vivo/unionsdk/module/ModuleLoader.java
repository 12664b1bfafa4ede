package com.vivo.unionsdk.module;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.dynamic.stability.StabilityMonitor;
import com.vivo.unionsdk.utils.LOG;

import java.util.Map;

public class ModuleLoader {
    public static void loadModules(Context context, Map<String, String> map) {
        for (String str : map.keySet()) {
            String str2;
            // Skips keys without the SDK_MODULE_ prefix and empty values. Each value is a fully
            // qualified class name.
            if (!TextUtils.isEmpty(str) && str.startsWith("SDK_MODULE_") && !TextUtils.isEmpty(str2 = map.get(str))) {
                try {
                    ModuleManager.getInstance().register((SdkModule) Class.forName(str2).newInstance());
                } catch (Exception e) {
                    LOG.e("ModuleLoader", "module '" + str2 + "' init error", e);
                    StabilityMonitor.getInstance().report(e, false);
                }
            }
        }
        // Initialises every module registered so far, including ones from earlier calls.
        ModuleManager.getInstance().initModules(context);
    }
}
