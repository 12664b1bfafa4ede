package com.vivo.unionsdk.open.shared;

import android.content.Context;
import android.util.SparseArray;

/**
 * Builds the SDK clients. ClientLoader loads the implementation by name, from the bundled code or
 * from an installed plug-in.
 */
public interface IClientPolicy {
    /**
     * The activities recorded before the client existed come in keyed by Activity.hashCode().
     */
    ISdkClient createClient(Context context, String version, SparseArray<ActivityInfo> activityInfos, int appType);

    /**
     * The client that queued calls are replayed against when the SDK degrades.
     */
    ISdkClient createDegradeClient(Context context);
}
