package com.vivo.unionsdk.cmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.RemoteException;
import android.util.SparseArray;

import com.vivo.plugin.aidl.ExecuteServiceAIDL;
import com.vivo.sdkplugin.callback.AuthenticStatusCallback;
import com.vivo.sdkplugin.callback.GameOrderInfoCallback;
import com.vivo.unionsdk.task.BaseTask;
import com.vivo.unionsdk.task.PluginConnection;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Command channel to the companion app com.vivo.sdkplugin. Commands go to its ExecuteServiceAIDL
 * service, bound on the first command and queued until the bind succeeds. Replies come back as
 * one broadcast (ACTION_COMMAND_REPLY, sent to the game's package) with the int extra
 * "commandKey", the JSON object text "params" and the boolean "success"; each goes to the
 * Callback registered for its key. Use it from the main thread.
 */
public class CommandClient implements BaseTask.ResultListener {
    private static final String TAG = "CommandClient";
    public static final String ACTION_COMMAND_REPLY = "com.vivo.unionsdk.action.COMMAND_REPLY";
    public static final String EXTRA_COMMAND_KEY = "commandKey";
    public static final String EXTRA_PARAMS = "params";
    public static final String EXTRA_SUCCESS = "success";
    private static final int SDK_VERSION = 4771;

    private static class InstanceHolder {
        private static final CommandClient INSTANCE = new CommandClient();
    }

    public static CommandClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Context appContext;
    private PluginConnection connection;
    private final List<PendingCommand> pendingCommands = new ArrayList<PendingCommand>();
    private final SparseArray<Callback> callbacks = new SparseArray<Callback>();
    private BaseTask.ResultListener failureListener;

    private final BroadcastReceiver replyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int key = intent.getIntExtra(EXTRA_COMMAND_KEY, -1);
            boolean success = intent.getBooleanExtra(EXTRA_SUCCESS, false);
            Callback callback = callbacks.get(key);
            LOG.d(TAG, "reply " + key + ", success = " + success + ", callback = " + callback);
            if (callback == null) {
                return;
            }
            callback.setParams(parseParams(intent.getStringExtra(EXTRA_PARAMS)));
            callback.doExec(context, success);
        }
    };

    private CommandClient() {
    }

    /**
     * Only the first call has effect: it registers the reply receiver and the callbacks of
     * replies 50202 (AuthenticStatusCallback) and 50203 (GameOrderInfoCallback).
     */
    public void init(Context context) {
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext();
        registerCallback(new AuthenticStatusCallback());
        registerCallback(new GameOrderInfoCallback());
        IntentFilter filter = new IntentFilter(ACTION_COMMAND_REPLY);
        // The companion app is another app, so the receiver must be exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(replyReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(replyReceiver, filter);
        }
    }

    /**
     * A later callback for the same key replaces the earlier one.
     */
    public void registerCallback(Callback callback) {
        callbacks.put(callback.getCommandKey(), callback);
    }

    /**
     * Told the non-zero PluginConnection result when the companion app is absent or its service
     * cannot be bound; the commands waiting for that bind are dropped.
     */
    public void setFailureListener(BaseTask.ResultListener listener) {
        this.failureListener = listener;
    }

    /**
     * Sends cmd for the game pkgName, or queues it until the service is bound. Returns false when
     * it can be neither: before init, or when the companion app is absent or refuses the bind.
     */
    public boolean sendCommandToServer(String pkgName, BaseCommand cmd) {
        if (appContext == null) {
            LOG.e(TAG, "sendCommandToServer before init, key = " + cmd.getCommandKey());
            return false;
        }
        pendingCommands.add(new PendingCommand(pkgName, cmd));
        if (connection == null) {
            connection = new PluginConnection(appContext, TAG, 0,
                    Helpers.getAppVersionCode(appContext, PluginConnection.PLUGIN_PACKAGE), this);
            // An absent app or a refused bind is known at once; onResult drops the queue later.
            return connection.connect() == PluginConnection.RESULT_OK;
        }
        if (connection.getService() != null) {
            flushPending();
        }
        return true;
    }

    /**
     * False when the service is not bound or the remote call fails.
     */
    public boolean checkApkAbility(String ability) {
        ExecuteServiceAIDL service = connection != null ? connection.getService() : null;
        if (service == null) {
            return false;
        }
        try {
            return service.checkApkAbility(ability, null, null);
        } catch (RemoteException e) {
            LOG.e(TAG, "checkApkAbility", e);
            return false;
        }
    }

    /**
     * Result of the bind started by sendCommandToServer.
     */
    @Override
    public void onResult(int code) {
        if (code == PluginConnection.RESULT_OK) {
            flushPending();
            return;
        }
        LOG.i(TAG, "plugin unreachable, code = " + code + ", dropped " + pendingCommands.size());
        connection = null;
        pendingCommands.clear();
        if (failureListener != null) {
            failureListener.onResult(code);
        }
    }

    private void flushPending() {
        ExecuteServiceAIDL service = connection.getService();
        Iterator<PendingCommand> iterator = pendingCommands.iterator();
        while (service != null && iterator.hasNext()) {
            PendingCommand pending = iterator.next();
            iterator.remove();
            try {
                service.doCommand(pending.cmd.getCommandKey(), pending.cmd.getJsonArg(), pending.pkgName, SDK_VERSION);
            } catch (RemoteException e) {
                LOG.e(TAG, "doCommand " + pending.cmd.getCommandKey(), e);
            }
        }
    }

    /**
     * An empty or unreadable text gives an empty map. Values that are not strings come back as
     * their JSON text.
     */
    private static Map<String, String> parseParams(String json) {
        Map<String, String> params = new HashMap<String, String>();
        if (json == null || json.isEmpty()) {
            return params;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A JSON null is left out rather than read as the text "null".
                if (!object.isNull(key)) {
                    params.put(key, object.optString(key));
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "parse reply params", e);
        }
        return params;
    }

    private static class PendingCommand {
        final String pkgName;
        final BaseCommand cmd;

        PendingCommand(String pkgName, BaseCommand cmd) {
            this.pkgName = pkgName;
            this.cmd = cmd;
        }
    }
}
