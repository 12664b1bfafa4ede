/*
 * Holds one app-wide Context in a static field. setContext stores the Context and, for a
 * PluginContext, builds a LayoutInflater from its base context. getContext and getResources read
 * the stored value back.
 */
package com.vivo.unionsdk.dynamic.client.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.vivo.unionsdk.dynamic.client.hook.PluginContext;

public class AppContextHolder {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
        Context baseContext = context;
        if (context instanceof PluginContext) {
            baseContext = ((PluginContext) context).getBaseContext();
        }

        LayoutInflater.from(baseContext).cloneInContext(context);
    }

    public static Resources getResources() {
        // Throws NullPointerException if setContext has not run yet, since appContext starts null.
        return appContext.getResources();
    }

    public static Context getContext() {
        return appContext;
    }

}
