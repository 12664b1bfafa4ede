package com.vivo.unionsdk.module;

import android.app.Activity;
import android.content.Context;

import com.vivo.unionsdk.ui.UiView;

import java.util.Map;

/**
 * ModuleLoader creates implementations by reflection, so each needs a public no-argument
 * constructor.
 */
public interface SdkModule {
    UiView createDialog(int i, Activity activity, Map<String, String> map);

    void init(Context context);
}
