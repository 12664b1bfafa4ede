/*
 * Process-wide singleton, created lazily by the holder class, that keeps modules in registration
 * order and initializes them.
 */
package com.vivo.unionsdk.module;

import android.content.Context;

import com.vivo.unionsdk.dynamic.stability.StabilityMonitor;
import com.vivo.unionsdk.utils.LOG;

import java.util.ArrayList;
import java.util.List;

public class ModuleManager {
    private List<SdkModule> modules = new ArrayList<>();

    private static class InstanceHolder {
        private static final ModuleManager INSTANCE = new ModuleManager();

        private InstanceHolder() {
        }
    }

    public static ModuleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ModuleManager() {
    }

    public void register(SdkModule sdkModule) {
        // No duplicate check: a module registered twice is initialized twice.
        this.modules.add(sdkModule);
    }

    public void initModules(Context context) {
        for (SdkModule sdkModule : this.modules) {
            try {
                sdkModule.init(context);
            } catch (Throwable th) {
                LOG.e("ModuleManager", "module init error", th);
                StabilityMonitor.getInstance().report(th, false);
            }
        }
    }

    public List<SdkModule> getModules() {
        // Returns the live list, so callers see later registrations.
        return this.modules;
    }
}
