/*
 * Wraps an existing Instrumentation and passes each overridden call to it unchanged, so a subclass
 * can change one method while the rest behave as the wrapped instance did. The wrapped object
 * holds all the state: monitors, profiling and allocation counters, contexts and the component
 * name. This class adds only the reference to it. SdkHooker puts a PluginInstrumentation subclass
 * in place of the process's instrumentation. Activity creation and each lifecycle callback the
 * framework routes through the instrumentation therefore pass through these forwarders first.
 */
package com.vivo.unionsdk.dynamic.client.hook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.UiAutomation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.TestLooperManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Lint is silenced because several overridden methods were added in later API levels, such as the
 * PersistableBundle overloads, getUiAutomation(int) and acquireLooperManager.
 */
@SuppressLint("NewApi")
public class InstrumentationDelegate extends Instrumentation {

    /**
     * The wrapped instance. It is protected so subclasses can call it directly, as
     * PluginInstrumentation does on its fallback paths. It must be non-null, because every
     * forwarder dereferences it without a check.
     */
    protected Instrumentation delegate;

    /**
     * Stores the instrumentation that was active before the swap. Nothing else is set up here, so
     * every query below depends only on the delegate.
     */
    public InstrumentationDelegate(Instrumentation delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCreate(Bundle arguments) {
        delegate.onCreate(arguments);
    }

    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public void onStart() {
        delegate.onStart();
    }

    /**
     * Returns the delegate's answer as is. Instrumentation treats true as the exception having
     * been handled, so the wrapper neither swallows nor rethrows anything itself.
     */
    @Override
    public boolean onException(Object obj, Throwable e) {
        return delegate.onException(obj, e);
    }

    /**
     * Status and result bundles go to the delegate unchanged, so whatever reporting it is set up
     * with still receives them.
     */
    @Override
    public void sendStatus(int resultCode, Bundle results) {
        delegate.sendStatus(resultCode, results);
    }

    @Override
    public void addResults(Bundle results) {
        delegate.addResults(results);
    }

    @Override
    public void finish(int resultCode, Bundle results) {
        delegate.finish(resultCode, results);
    }

    /**
     * Snapshots are configured, started and ended on the same delegate, so a snapshot begun
     * through the wrapper ends on the object that began it.
     */
    @Override
    public void setAutomaticPerformanceSnapshots() {
        delegate.setAutomaticPerformanceSnapshots();
    }

    @Override
    public void startPerformanceSnapshot() {
        delegate.startPerformanceSnapshot();
    }

    @Override
    public void endPerformanceSnapshot() {
        delegate.endPerformanceSnapshot();
    }

    @Override
    public void onDestroy() {
        delegate.onDestroy();
    }

    /**
     * Context, component and process name all come from the wrapped instance. Code that reads them
     * through the swapped instrumentation sees the same values as before the swap.
     */
    @Override
    public Context getContext() {
        return delegate.getContext();
    }

    @Override
    public ComponentName getComponentName() {
        return delegate.getComponentName();
    }

    @Override
    public Context getTargetContext() {
        return delegate.getTargetContext();
    }

    @Override
    public String getProcessName() {
        return delegate.getProcessName();
    }

    @Override
    public boolean isProfiling() {
        return delegate.isProfiling();
    }

    /**
     * Start, stop and isProfiling share the delegate's state, so the query reflects a session
     * started through either object.
     */
    @Override
    public void startProfiling() {
        delegate.startProfiling();
    }

    @Override
    public void stopProfiling() {
        delegate.stopProfiling();
    }

    @Override
    public void setInTouchMode(boolean inTouch) {
        delegate.setInTouchMode(inTouch);
    }

    /**
     * Idle waits and main-thread runs are done by the delegate. The synchronous forms block the
     * caller until the delegate's work finishes.
     */
    @Override
    public void waitForIdle(Runnable recipient) {
        delegate.waitForIdle(recipient);
    }

    @Override
    public void waitForIdleSync() {
        delegate.waitForIdleSync();
    }

    @Override
    public void runOnMainSync(Runnable runner) {
        delegate.runOnMainSync(runner);
    }

    @Override
    public Activity startActivitySync(Intent intent) {
        return delegate.startActivitySync(intent);
    }

    @Override
    public Activity startActivitySync(Intent intent, Bundle options) {
        return delegate.startActivitySync(intent, options);
    }

    /**
     * Monitors are registered on the delegate, so checkMonitorHit, waitForMonitor,
     * waitForMonitorWithTimeout and removeMonitor below must also go to it. A monitor added on one
     * object and queried on another would never be found.
     */
    @Override
    public void addMonitor(ActivityMonitor monitor) {
        delegate.addMonitor(monitor);
    }

    @Override
    public ActivityMonitor addMonitor(IntentFilter filter, ActivityResult result, boolean block) {
        return delegate.addMonitor(filter, result, block);
    }

    @Override
    public ActivityMonitor addMonitor(String cls, ActivityResult result, boolean block) {
        return delegate.addMonitor(cls, result, block);
    }

    @Override
    public boolean checkMonitorHit(ActivityMonitor monitor, int minHits) {
        return delegate.checkMonitorHit(monitor, minHits);
    }

    @Override
    public Activity waitForMonitor(ActivityMonitor monitor) {
        return delegate.waitForMonitor(monitor);
    }

    @Override
    public Activity waitForMonitorWithTimeout(ActivityMonitor monitor, long timeOut) {
        return delegate.waitForMonitorWithTimeout(monitor, timeOut);
    }

    @Override
    public void removeMonitor(ActivityMonitor monitor) {
        delegate.removeMonitor(monitor);
    }

    @Override
    public boolean invokeMenuActionSync(Activity targetActivity, int id, int flag) {
        return delegate.invokeMenuActionSync(targetActivity, id, flag);
    }

    @Override
    public boolean invokeContextMenuAction(Activity targetActivity, int id, int flag) {
        return delegate.invokeContextMenuAction(targetActivity, id, flag);
    }

    /**
     * Key, text, pointer and trackball events are injected synchronously by the delegate. The
     * wrapper does not alter or filter them.
     */
    @Override
    public void sendStringSync(String text) {
        delegate.sendStringSync(text);
    }

    @Override
    public void sendKeySync(KeyEvent event) {
        delegate.sendKeySync(event);
    }

    @Override
    public void sendKeyDownUpSync(int key) {
        delegate.sendKeyDownUpSync(key);
    }

    @Override
    public void sendCharacterSync(int keyCode) {
        delegate.sendCharacterSync(keyCode);
    }

    @Override
    public void sendPointerSync(MotionEvent event) {
        delegate.sendPointerSync(event);
    }

    @Override
    public void sendTrackballEventSync(MotionEvent event) {
        delegate.sendTrackballEventSync(event);
    }

    /**
     * Application creation is left entirely to the delegate, and its checked exceptions propagate
     * unchanged.
     */
    @Override
    public Application newApplication(ClassLoader cl, String className, Context context)
        throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return delegate.newApplication(cl, className, context);
    }

    @Override
    public void callApplicationOnCreate(Application app) {
        delegate.callApplicationOnCreate(app);
    }

    /**
     * This overload receives a class that is already loaded, so no class loader is chosen here.
     * Only the class-name form overridden in PluginInstrumentation redirects loading.
     */
    @Override
    public Activity newActivity(
        Class<?> clazz,
        Context context,
        IBinder token,
        Application application,
        Intent intent,
        ActivityInfo info,
        CharSequence title,
        Activity parent,
        String id,
        Object lastNonConfigurationInstance)
        throws IllegalAccessException, InstantiationException {
        return delegate.newActivity(clazz, context, token, application, intent, info, title, parent, id, lastNonConfigurationInstance);
    }

    /**
     * Each lifecycle dispatch below is a plain forward. An activity created through the plugin
     * path therefore gets the same create, start, resume, pause, stop and destroy handling as any
     * other.
     */
    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        delegate.callActivityOnCreate(activity, icicle);
    }

    /**
     * The PersistableBundle overloads need their own overrides. Without them, the base class's
     * versions would run instead of the delegate's.
     */
    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
        delegate.callActivityOnCreate(activity, icicle, persistentState);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        delegate.callActivityOnDestroy(activity);
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        delegate.callActivityOnRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState,
                                                   PersistableBundle persistentState) {
        delegate.callActivityOnRestoreInstanceState(activity, savedInstanceState, persistentState);
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle savedInstanceState) {
        delegate.callActivityOnPostCreate(activity, savedInstanceState);
    }

    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle savedInstanceState,
                                         PersistableBundle persistentState) {
        delegate.callActivityOnPostCreate(activity, savedInstanceState, persistentState);
    }

    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        delegate.callActivityOnNewIntent(activity, intent);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        delegate.callActivityOnStart(activity);
    }

    @Override
    public void callActivityOnRestart(Activity activity) {
        delegate.callActivityOnRestart(activity);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        delegate.callActivityOnResume(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        delegate.callActivityOnStop(activity);
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
        delegate.callActivityOnSaveInstanceState(activity, outState);
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState, PersistableBundle outPersistentState) {
        delegate.callActivityOnSaveInstanceState(activity, outState, outPersistentState);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        delegate.callActivityOnPause(activity);
    }

    @Override
    public void callActivityOnUserLeaving(Activity activity) {
        delegate.callActivityOnUserLeaving(activity);
    }

    /**
     * Counting is started, stopped and read on the delegate, so getAllocCounts returns figures
     * from the same session the wrapper started.
     */
    @Override
    public void startAllocCounting() {
        delegate.startAllocCounting();
    }

    @Override
    public void stopAllocCounting() {
        delegate.stopAllocCounting();
    }

    @Override
    public Bundle getAllocCounts() {
        return delegate.getAllocCounts();
    }

    @Override
    public Bundle getBinderCounts() {
        return delegate.getBinderCounts();
    }

    /**
     * UI automation and looper managers come from the delegate, so callers get the delegate's
     * instances.
     */
    @Override
    public UiAutomation getUiAutomation() {
        return delegate.getUiAutomation();
    }

    @Override
    public UiAutomation getUiAutomation(int flags) {
        return delegate.getUiAutomation(flags);
    }

    @Override
    public TestLooperManager acquireLooperManager(Looper looper) {
        return delegate.acquireLooperManager(looper);
    }
}
