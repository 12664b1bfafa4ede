/*
 * Activity base whose theme, assets and resources come from the context stored in
 * AppContextHolder. SdkHooker sets that context to a PluginContext over plugin and host resources
 * when its resource hook succeeds. In the dynamic environment, its class loader is the one that
 * loaded PluginContext.
 */
package com.vivo.unionsdk.dynamic.client.hook;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.vivo.unionsdk.dynamic.client.internal.AppContextHolder;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

public class PluginActivity extends Activity {

    @Override
    public Resources.Theme getTheme() {
        return AppContextHolder.getContext().getTheme();
    }

    @Override
    public AssetManager getAssets() {
        return AppContextHolder.getContext().getAssets();
    }

    @Override
    public Resources getResources() {
        return AppContextHolder.getResources();
    }

    @Override
    public ClassLoader getClassLoader() {
        // If the environment check throws, or outside the dynamic environment, the framework's own
        // loader is returned.
        try {
            if (Helpers.isDynamicEnv()) {
                LOG.i("PluginActivity", "getClassLoader, PluginActivity classLoader = " + PluginActivity.class.getClassLoader());
                return PluginContext.class.getClassLoader();
            }
            return super.getClassLoader();
        } catch (Exception e) {
            LOG.e("PluginActivity", "getClassLoader, classLoader = " + super.getClassLoader());
            return super.getClassLoader();
        }
    }
}
