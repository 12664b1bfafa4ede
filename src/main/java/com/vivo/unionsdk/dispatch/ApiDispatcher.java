/*
 * Holds API calls in a queue and runs them on the UI thread only after a client has been set.
 * start clears the client and posts an init task. That task sets the client, runs its initSdk, and
 * then starts draining the queue. Each drain task takes one call, invokes it with the client and
 * posts the next, so queued calls run in FIFO order, one per posted task.
 */
package com.vivo.unionsdk.dispatch;

import android.content.Context;

import com.vivo.unionsdk.clientinit.SdkInitManager;
import com.vivo.unionsdk.open.InitCallback;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public class ApiDispatcher {
    /**
     * Null after start() until the UI-thread init task sets it. Every drain check needs it
     * non-null, so calls enqueued before init stay queued.
     */
    private ISdkClient sdkClient;

    /**
     * Posts the init rather than running it inline, so it follows any UI work already posted and
     * precedes drain tasks posted after it.
     */
    private void initSdkOnUiThread(final ISdkClient client, final Context context, final String appId, final Map<String, String> params, final SdkInitCallback sdkInitCallback, final InitCallback initCallback) {
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                ApiDispatcher.this.sdkClient = client;
                try {
                    LOG.d("ApiDispatcher", "init sdk first");
                    ApiDispatcher.this.sdkClient.initSdk(context, appId, params, sdkInitCallback, initCallback);
                } catch (Throwable th) {
                    // A throwable from initSdk is passed to the proxy client's onCrash and does
                    // not stop the drain below.
                    LOG.e("ApiDispatcher", "init sdk exception");
                    SdkInitManager.getInstance().getProxyClient().onCrash(th);
                }
                // Runs even if init threw, so waiting calls are still handed to the client.
                drainNextCall();
            }
        });
    }

    // Runs queued calls one at a time on the main thread once the client is set.
    private void drainNextCall() {
        LOG.d("ApiDispatcher", "schedule next call");
        // Avoids posting a task when nothing can run. The same test is repeated inside the task
        // because start() may clear the client, or another drain task may empty the queue, before
        // this one runs.
        if (!this.pendingCalls.isEmpty() && this.sdkClient != null) {
            LOG.d("ApiDispatcher", "post next call to main thread");
            ThreadUtils.runOnUiThread(new SafetyTask() {
                @Override
                public void doTask() {
                    if (!ApiDispatcher.this.pendingCalls.isEmpty() && ApiDispatcher.this.sdkClient != null) {
                        ApiDispatcher.this.pendingCalls.poll().invoke(ApiDispatcher.this.sdkClient);
                    }
                    // Re-schedules itself, so a chain of tasks continues until the queue is empty
                    // or the client is null.
                    ApiDispatcher.this.drainNextCall();
                }
            });
        }
    }

    public void start(ISdkClient client, Context context, String appId, Map<String, String> params, SdkInitCallback sdkInitCallback, InitCallback initCallback) {
        // Queued calls wait until the client's init has run on the UI thread, so init runs ahead of
        // any queued call, on a second start() too.
        this.sdkClient = null;
        initSdkOnUiThread(client, context, appId, params, sdkInitCallback, initCallback);
    }

    public void enqueue(ApiInvocation apiInvocation) {
        // offer does not block: with 100 calls pending it returns false and this call is not
        // queued.
        this.pendingCalls.offer(apiInvocation);
        drainNextCall();
    }

    private ArrayBlockingQueue<ApiInvocation> pendingCalls = new ArrayBlockingQueue<>(100);
}
