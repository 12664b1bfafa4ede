/*
 * Base type for named and coded units of work: each subclass supplies execute, and the shared
 * fields give it an application context, its name and code, and a listener that receives an int
 * result. notifyPackage finishes the activities UnionActivityManager tracks for this app's
 * package.
 */
package com.vivo.unionsdk.task;

import android.content.Context;

import com.vivo.unionsdk.UnionActivityManager;

public abstract class BaseTask {

    protected Context appContext;
    protected String name;
    protected int code;
    protected ResultListener listener;

    public BaseTask(Context context, String name, int code, ResultListener listener) {
        // Only the application context is stored, so a passed Activity is not kept; context must
        // be non-null.
        this.appContext = context.getApplicationContext();
        this.name = name;
        this.code = code;
        this.listener = listener;
    }

    /**
     * Subclasses override this method to implement real work
     */
    public abstract void execute();

    /**
     * Result callback
     */
    public interface ResultListener {
        void onResult(int code);
    }

    public void notifyPackage() {
        UnionActivityManager.getInstance().finishAll(appContext.getPackageName());
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

}
