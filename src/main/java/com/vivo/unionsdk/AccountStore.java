package com.vivo.unionsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last logged-in account and the play time not yet reported, kept across restarts. The
 * account goes through SdkPreferences; the usage lives in the same preferences file under its own
 * key. ReportTimer adds time while the game plays and reports and clears the stored total.
 */
public class AccountStore {
    private static final String KEY_USAGE = "prefs.accountUsage";

    private static AccountStore instance;

    private final Context context;
    private final SharedPreferences prefs;
    /** Time added in this process since the last reset, in ms; the stored value mirrors it. */
    private long usage;

    public static synchronized AccountStore getInstance(Context context) {
        if (instance == null) {
            instance = new AccountStore(context);
        }
        return instance;
    }

    private AccountStore(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("prefs_vivounionsdk", Context.MODE_PRIVATE);
    }

    public void saveUserId(String userId) {
        SdkPreferences.getInstance(context).setUserId(userId);
    }

    /**
     * The id saved by saveUserId (the openId of the last login), or null. ReportTimer sends it as
     * the account of the usage it reports.
     */
    public String getUserId() {
        return SdkPreferences.getInstance(context).getUserId();
    }

    /**
     * The stored total in ms; it includes time left over from an earlier process that was never
     * reported.
     */
    public long getStoredUsage(long defValue) {
        return prefs.getLong(KEY_USAGE, defValue);
    }

    /**
     * Adds delta ms to this process's total and stores the total at once, so a killed process
     * loses at most one tick and the next start reports the rest.
     */
    public synchronized void addUsage(long delta) {
        usage += delta;
        prefs.edit().putLong(KEY_USAGE, usage).apply();
    }

    /**
     * Drops the stored total once it has been reported.
     */
    public void clearStoredUsage() {
        prefs.edit().remove(KEY_USAGE).apply();
    }

    /**
     * Restarts this process's count from 0, so the next addUsage does not store time already
     * reported.
     */
    public synchronized void resetUsage() {
        usage = 0L;
    }
}
