/*
 * Groups activities under string tags so that every activity registered under one tag can be
 * finished in a single call. One shared instance holds the map, and only getInstance is
 * synchronized.
 */
package com.vivo.unionsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class UnionActivityManager {

    private static UnionActivityManager instance;

    private HashMap<String, HashSet<Activity>> activityMap = new HashMap<>();

    public synchronized static UnionActivityManager getInstance() {
        if (null == instance) {
            instance = new UnionActivityManager();
        }
        return instance;
    }

    private UnionActivityManager() {
    }

    /**
     * Rejects a null activity or an empty tag. The set for a tag is created on first use, and
     * being a HashSet it holds an activity registered twice only once.
     */
    public boolean register(String tag, Activity activity) {

        if ((activity == null) || (TextUtils.isEmpty(tag))) {
            return false;
        }

        HashSet<Activity> set = activityMap.get(tag);
        if (set == null) {
            set = new HashSet<>();
            activityMap.put(tag, set);
        }
        set.add(activity);
        return true;
    }

    /**
     * Returns true even when the activity was not in the set; returns false only for bad input or
     * an unknown tag.
     */
    public boolean unregister(String tag, Activity activity) {
        if ((activity == null) || (TextUtils.isEmpty(tag))) {
            return false;
        }
        HashSet<Activity> set = activityMap.get(tag);
        if (set == null) {
            return false;
        }
        set.remove(activity);
        return true;
    }

    public void finishAll(String tag) {
        HashSet<Activity> set = activityMap.get(tag);
        if (set == null) {
            return;
        }
        Iterator<Activity> iterator = set.iterator();

        try {
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                if (activity == null) {
                    continue;
                }
                activity.finish();
            }
        } catch (Exception e) {
            LOG.d("UnionActivityManager", "exit vendor game exception, e = " + e);
        } finally {
            // Runs even if finish throws and ends the loop, so the tag's set is always emptied;
            // the empty set stays in the map for later registrations.
            set.clear();
        }
    }
}
