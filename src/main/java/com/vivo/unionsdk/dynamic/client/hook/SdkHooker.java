/*
 * Prepares the plugin runtime. Outside the dynamic environment it just stores the context and runs
 * the task. Inside it, a worker thread first swaps the process Instrumentation for a
 * PluginInstrumentation and then builds a PluginContext over plugin and host resources. After
 * that, the task is posted to the UI thread.
 */
package com.vivo.unionsdk.dynamic.client.hook;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.vivo.unionsdk.dynamic.client.internal.AppContextHolder;
import com.vivo.unionsdk.dynamic.client.internal.FallbackResources;
import com.vivo.unionsdk.dynamic.stability.StabilityMonitor;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 插件hook入口
 */
public class SdkHooker {

    /**
     * 对插件进行插桩
     */
    public static void hookPlugin(final Context context, final String path, final SafetyTask safetyTask) {
        // Here the task runs on the caller's thread before hookPlugin returns.
        if (!Helpers.isDynamicEnv()) {
            AppContextHolder.setContext(context);
            safetyTask.run();
            return;
        }
        ThreadUtils.runOnWorkerThread(new SafetyTask() {
            @Override
            public void doTask() {
                // 1.替换Instrumentation
                hookInstrumentation();
                // 2.加载插件资源，路径为空时不继续执行
                if (!TextUtils.isEmpty(path)) {
                    // With an empty path the Instrumentation swap has already happened, but this
                    // call neither sets the context nor runs safetyTask.
                    hookResources(context, path);
                    // Posted only after hookResources has stored the context, so the task can read
                    // it from AppContextHolder.
                    ThreadUtils.runOnUiThread(safetyTask);
                }
            }
        });
    }

    /**
     * 对插件中的资源加载进行hook
     */
    @SuppressLint("DiscouragedPrivateApi")
    private static void hookResources(Context context, String pluginPath) {
        Context pluginContext = context;
        try {
            // One AssetManager gets the plugin package first and then the host APK, so a single
            // Resources object can resolve entries from both. addAssetPath is hidden, hence the
            // reflective lookup.
            AssetManager assetManager = AssetManager.class.newInstance();
            Method addAssetPathMethod = AssetManager.class.getDeclaredMethod(
                    "addAssetPath", new Class[] {String.class});
            addAssetPathMethod.invoke(assetManager, pluginPath);
            addAssetPathMethod.invoke(assetManager, context.getApplicationInfo().sourceDir);
            Resources hostResources = context.getResources();
            // Host display metrics and configuration are reused so density and locale match the
            // host app.
            FallbackResources fallbackResources =
                    new FallbackResources(context, assetManager, hostResources.getDisplayMetrics(), hostResources.getConfiguration());
            pluginContext = new PluginContext(context, fallbackResources);
            LOG.d("SdkHooker", "create res success");

        } catch (Exception ex) {
            // On any failure pluginContext is still the host context, so AppContextHolder is
            // always set, just without plugin resources.
            LOG.e("SdkHooker", "hook res exception " + pluginPath, ex);
        }
        AppContextHolder.setContext(pluginContext);
    }

    /**
     * 对ActivityThread中的Instrumentation进行替换，以拦截Activity的创建
     */
    private static void hookInstrumentation() {
        try {
            Class<?> activityThreadClazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClazz.getDeclaredMethod("currentActivityThread");
            // currentActivityThread is static, so it is invoked with a null receiver. The private
            // mInstrumentation field is then wrapped in place, keeping its existing behaviour and
            // changing only UnionActivity creation.
            Object activityThread = currentActivityThreadMethod.invoke(null);
            Field instrumentationField = activityThreadClazz.getDeclaredField("mInstrumentation");
            instrumentationField.setAccessible(true);
            Instrumentation instrumentation = (Instrumentation) instrumentationField.get(activityThread);
            instrumentationField.set(activityThread, new PluginInstrumentation(instrumentation));
        } catch (Exception exception) {
            // If a reflective step fails, the original Instrumentation stays in place and the
            // exception is only reported.
            StabilityMonitor.getInstance().report(exception, true);
        }
    }
}
