package com.vivo.unionsdk.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.vivo.plugin.aidl.ExecuteServiceAIDL;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

/**
 * Binds the companion app's ExecuteServiceAIDL service and reports the outcome once through the
 * listener: RESULT_OK when bound, RESULT_APP_ABSENT when the app is not installed (versionCode of
 * 0 or less), RESULT_BIND_FAILED when the bind is refused or gives no binder. The listener hears
 * only after connect() has returned; connect() itself returns an absent app or a refused bind at
 * once.
 */
public class PluginConnection extends BaseTask implements ServiceConnection {
    private static final String TAG = "PluginConnection";
    public static final String PLUGIN_PACKAGE = "com.vivo.sdkplugin";
    public static final String ACTION_EXECUTE_SERVICE = "com.vivo.sdkplugin.action.EXECUTE_SERVICE";

    public static final int RESULT_OK = 0;
    public static final int RESULT_APP_ABSENT = 1;
    public static final int RESULT_BIND_FAILED = 2;

    private final int versionCode;
    private volatile ExecuteServiceAIDL service;
    private boolean reported;

    public PluginConnection(Context context, String name, int code, int versionCode, ResultListener listener) {
        super(context, name, code, listener);
        this.versionCode = versionCode;
    }

    @Override
    public void execute() {
        connect();
    }

    /**
     * RESULT_OK while the bind is under way, else the failure, which the listener also gets from
     * the main thread later.
     */
    public int connect() {
        if (versionCode <= 0) {
            LOG.i(TAG, "plugin app is not installed");
            return reportLater(RESULT_APP_ABSENT);
        }
        Intent intent = new Intent(ACTION_EXECUTE_SERVICE);
        intent.setPackage(PLUGIN_PACKAGE);
        if (!appContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
            LOG.i(TAG, "bind plugin service failed");
            return reportLater(RESULT_BIND_FAILED);
        }
        return RESULT_OK;
    }

    private int reportLater(final int result) {
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                report(result);
            }
        });
        return result;
    }

    /**
     * Null until bound, and again after the service disconnects.
     */
    public ExecuteServiceAIDL getService() {
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ExecuteServiceAIDL.Stub.asInterface(binder);
        LOG.d(TAG, "onServiceConnected, service = " + service);
        report(service != null ? RESULT_OK : RESULT_BIND_FAILED);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    @Override
    public void onBindingDied(ComponentName name) {
        service = null;
        report(RESULT_BIND_FAILED);
    }

    @Override
    public void onNullBinding(ComponentName name) {
        report(RESULT_BIND_FAILED);
    }

    private void report(int result) {
        if (reported) {
            return;
        }
        reported = true;
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
