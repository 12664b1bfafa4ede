/*
 * Collects activity cases and self-test cases into four separate name-keyed maps, split into
 * primary and secondary groups, plus an optional Bundle of extras. Each add method ignores null
 * and stores the case under its getName() value. Each getter returns the live map, so callers see
 * and can change the registry's own contents.
 */
package com.vivo.unionsdk;

import android.os.Bundle;

import com.vivo.unionsdk.selftest.ActivityCase;
import com.vivo.unionsdk.selftest.SelfTestCase;

import java.util.HashMap;
import java.util.Map;

/**
 * Each map is keyed by the case's getName() value.
 */
public class CallbackRegistry {
    private Map<String, ActivityCase> primaryModules = new HashMap();
    private Map<String, ActivityCase> secondaryModules = new HashMap();
    private Map<String, SelfTestCase> primaryServices = new HashMap();
    private Map<String, SelfTestCase> secondaryServices = new HashMap();
    /**
     * Stays null until setExtras is called.
     */
    private Bundle extras;

    public void addPrimaryModule(ActivityCase activityCase) {
        if (activityCase != null) {
            // A later case with the same name replaces the earlier one.
            this.primaryModules.put(activityCase.getName(), activityCase);
        }
    }

    public Map<String, ActivityCase> getPrimaryModules() {
        return this.primaryModules;
    }

    public void addSecondaryModule(ActivityCase activityCase) {
        if (activityCase != null) {
            this.secondaryModules.put(activityCase.getName(), activityCase);
        }
    }

    public Map<String, ActivityCase> getSecondaryModules() {
        return this.secondaryModules;
    }

    public void addPrimaryService(SelfTestCase selfTestCase) {
        if (selfTestCase != null) {
            this.primaryServices.put(selfTestCase.getName(), selfTestCase);
        }
    }

    public Map<String, SelfTestCase> getPrimaryServices() {
        return this.primaryServices;
    }

    public void addSecondaryService(SelfTestCase selfTestCase) {
        if (selfTestCase != null) {
            this.secondaryServices.put(selfTestCase.getName(), selfTestCase);
        }
    }

    public Map<String, SelfTestCase> getSecondaryServices() {
        return this.secondaryServices;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public void setExtras(Bundle extras) {
        // Stores the reference as given, so passing null clears it.
        this.extras = extras;
    }
}
