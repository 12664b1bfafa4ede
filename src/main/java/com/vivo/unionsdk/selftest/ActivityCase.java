/*
 * Models one activity under self-test: the name held by SelfTestCase, a priority, and the intent
 * filters gathered for it. Filters are added one at a time, and getIntentFilters returns the live
 * list, so callers see later additions. toString prints the name and filters but not the priority.
 */
package com.vivo.unionsdk.selftest;

import android.content.IntentFilter;

import java.util.ArrayList;

public class ActivityCase extends SelfTestCase {

    private int priority;
    private ArrayList<IntentFilter> intentFilters = new ArrayList<IntentFilter>();

    public ActivityCase(String name) {
        super(name);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Null filters are skipped rather than stored.
     */
    public void addIntentFilter(IntentFilter intentFilter) {
        if (intentFilter != null) {
            intentFilters.add(intentFilter);
        }
    }

    public ArrayList<IntentFilter> getIntentFilters() {
        return intentFilters;
    }

    @Override
    public String toString() {
        // Priority is not part of this text.
        return "ActivityCase{" +
                "\n\tname = " + getName() +
                "\n\tintentFilters = " + intentFilters +
                "\n" +
                "\t}";
    }


}
