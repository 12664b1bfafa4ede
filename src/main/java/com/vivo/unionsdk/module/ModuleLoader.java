/*
 * Instantiates each class named by a non-empty value whose key starts with SDK_MODULE_ and
 * registers it, then initializes every registered module. A class that fails to load or construct
 * is logged and reported while the others continue.
 */
package com.vivo.unionsdk.module;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.dynamic.stability.StabilityMonitor;
import com.vivo.unionsdk.utils.LOG;

import java.util.Map;

public class ModuleLoader {
    public static void loadModules(Context context, Map<String, String> map) {
        for (String key : map.keySet()) {
            String className;
            if (!TextUtils.isEmpty(key) && key.startsWith("SDK_MODULE_") && !TextUtils.isEmpty(className = map.get(key))) {
                try {
                    ModuleManager.getInstance().register((SdkModule) Class.forName(className).newInstance());
                } catch (Exception e) {
                    LOG.e("ModuleLoader", "module '" + className + "' init error", e);
                    StabilityMonitor.getInstance().report(e, false);
                }
            }
        }
        // initModules walks all registered modules, so a second call re-initializes earlier ones.
        ModuleManager.getInstance().initModules(context);
    }
}
