/*
 * Loads the SDK's UnionActivity class through the client class loader held by SdkInitManager.
 * Every other activity, and every other call, goes to the wrapped instrumentation.
 */
package com.vivo.unionsdk.dynamic.client.hook;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import com.vivo.unionsdk.clientinit.SdkInitManager;

public class PluginInstrumentation extends InstrumentationDelegate {

    public PluginInstrumentation(Instrumentation delegate) {
        super(delegate);
    }

    /**
     * 对于UnionActivity，使用client侧classloader进行创建
     */
    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        if ("com.vivo.unionsdk.ui.UnionActivity".equals(className)) {
            try {
                // Passing false defers static initialisation of the class. newInstance needs a
                // public no-argument constructor. Any failure here, including a missing class,
                // falls back to the delegate with the framework's loader.
                Class clazz = Class.forName("com.vivo.unionsdk.ui.UnionActivity", false, SdkInitManager.getInstance().getClientClassLoader());
                return (Activity) clazz.newInstance();
            } catch (Exception e) {
                return delegate.newActivity(cl, className, intent);
            }
        }
        return delegate.newActivity(cl, className, intent);
    }
}
