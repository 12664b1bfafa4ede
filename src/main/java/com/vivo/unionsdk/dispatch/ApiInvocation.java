package com.vivo.unionsdk.dispatch;

import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.utils.LOG;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One call made on the proxy client, kept until ApiDispatcher replays it on the loaded client.
 */
public class ApiInvocation {
    private final Method method;
    private final Object[] args;

    public ApiInvocation(Method method, Object[] args) {
        this.method = method;
        this.args = args;
    }

    /**
     * The return value is dropped, as the proxy already answered null. An exception thrown by the
     * call is reported through the client's onCrash and not rethrown, so the queue keeps draining.
     */
    public void invoke(ISdkClient client) {
        try {
            method.invoke(client, args);
        } catch (InvocationTargetException e) {
            LOG.e("ApiInvocation", "invoke " + method.getName() + " failed", e.getCause());
            client.onCrash(e.getCause());
        } catch (IllegalAccessException e) {
            LOG.e("ApiInvocation", "invoke " + method.getName() + " failed", e);
            client.onCrash(e);
        }
    }
}
