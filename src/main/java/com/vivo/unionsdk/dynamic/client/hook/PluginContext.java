/*
 * Context wrapper that answers resource, asset and theme lookups from the Resources it is given,
 * while other calls go to the base context. SdkHooker builds one over FallbackResources covering
 * plugin and host packages.
 */
package com.vivo.unionsdk.dynamic.client.hook;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

public class PluginContext extends ContextWrapper {

    private Resources resources;
    private Resources.Theme theme;

    public PluginContext(Context base, Resources resources) {
        super(base);
        this.resources = resources;
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    @Override
    public AssetManager getAssets() {
        return resources.getAssets();
    }

    @Override
    public Resources.Theme getTheme() {
        try {
            // The theme is created once from the plugin resources, seeded with the base context's
            // theme attributes and cached for later calls.
            if (theme == null) {
                theme = resources.newTheme();
                theme.setTo(super.getTheme());
            }
            return theme;
        } catch (Exception e) {
            return super.getTheme();
        }
    }

    @Override
    public ClassLoader getClassLoader() {
        try {
            if (Helpers.isDynamicEnv()) {
                LOG.i("PluginContext", "getClassLoader, PluginContext classLoader = " + PluginContext.class.getClassLoader());
                return PluginContext.class.getClassLoader();
            }
            return super.getClassLoader();
        } catch (Exception e) {
            LOG.e("PluginContext", "getClassLoader, classLoader = " + super.getClassLoader());
            return super.getClassLoader();
        }
    }
}
