package com.vivo.sdkplugin.interceptor;

/**
 * One step of the authentication chain. A step either calls chain.proceed() to hand over to the
 * next step or ends the chain itself.
 */
public interface Interceptor {
    void intercept(Chain chain);

    interface Chain {
        void proceed();
    }
}
