package com.vivo.unionsdk.clientinit;

import dalvik.system.DexClassLoader;

/**
 * Loads a plug-in APK. Classes are looked up in the parent, then in the plug-in, and those found
 * in neither come from the host loader.
 */
public class PluginClassLoader extends DexClassLoader {
    private ClassLoader hostClassLoader;

    public PluginClassLoader(String apkPath, String optimizedDir, String libDir, ClassLoader parent) {
        super(apkPath, optimizedDir, libDir, parent);
    }

    public void setHostClassLoader(ClassLoader hostClassLoader) {
        this.hostClassLoader = hostClassLoader;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        try {
            return super.loadClass(name, resolve);
        } catch (ClassNotFoundException e) {
            if (hostClassLoader == null) {
                throw e;
            }
            return hostClassLoader.loadClass(name);
        }
    }
}
