/*
 * Contract for pluggable modules: ModuleManager calls init, and createDialog builds a UiView for
 * an Activity.
 */
package com.vivo.unionsdk.module;

import android.app.Activity;
import android.content.Context;

import com.vivo.unionsdk.ui.UiView;

import java.util.Map;

public interface SdkModule {
    UiView createDialog(int jType, Activity activity, Map<String, String> params);

    void init(Context context);
}
