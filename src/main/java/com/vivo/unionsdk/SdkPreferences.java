/*
 * Keeps the SDK's settings in one private SharedPreferences file behind a lazily created
 * singleton, with typed getters and setters on fixed key names. Each write helper applies its
 * change at once unless a batch is open. While a batch is open, writes are staged in one shared
 * editor, which endBatch applies when the outermost batch closes. Reads always go straight to the
 * preferences, so values staged in an open batch are not visible until it ends.
 */
package com.vivo.unionsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.unionsdk.version.VersionInfo;
import com.vivo.unionsdk.utils.Helpers;

import java.util.HashSet;
import java.util.Set;

public class SdkPreferences {

    private static SdkPreferences instance;

    private Context context;

    private SharedPreferences prefs;

    /**
     * Non-null only while a batch is open; the write helpers then stage into it instead of
     * applying.
     */
    private SharedPreferences.Editor editor;

    /**
     * Nesting count of beginBatch calls; the editor is applied when this drops back to zero.
     */
    private int batchDepth = 0;

    /**
     * Synchronized lazy singleton. The first caller's context fixes the instance, and only its
     * application context is kept.
     */
    public synchronized static SdkPreferences getInstance(Context context) {
        if (null == instance) {
            instance = new SdkPreferences(context);
        }
        return instance;
    }

    private SdkPreferences(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("prefs_vivounionsdk", Context.MODE_PRIVATE);
    }

    private void writeLong(String key, long v) {
        if (this.editor == null) {
            this.prefs.edit().putLong(key, v).apply();
        } else {
            this.editor.putLong(key, v);
        }
    }

    private long readLong(String key, long defaultValue) {
        return this.prefs.getLong(key, defaultValue);
    }

    private boolean readBoolean(String key, boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    private String readString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    private void writeString(String key, String value) {
        writeStringWithCommit(key, value, false);
    }

    /**
     * commit writes synchronously, but only outside a batch; inside a batch the value waits for
     * endBatch, which uses apply.
     */
    private void writeStringWithCommit(String key, String value, boolean commit) {
        if (this.editor == null) {
            if (commit) {
                this.prefs.edit().putString(key, value).commit();
            } else {
                this.prefs.edit().putString(key, value).apply();
            }
        } else {
            this.editor.putString(key, value);
        }
    }

    private void writeBoolean(String key, boolean value) {
        if (this.editor == null) {
            this.prefs.edit().putBoolean(key, value).apply();
        } else {
            this.editor.putBoolean(key, value);
        }
    }

    private int readInt(String key, int defaultValue) {
        return this.prefs.getInt(key, defaultValue);
    }

    private void writeInt(String key, int value) {
        if (this.editor == null) {
            this.prefs.edit().putInt(key, value).apply();
        } else {
            this.editor.putInt(key, value);
        }
    }

    private void writeStringSet(String key, Set<String> value) {
        if (this.editor == null) {
            this.prefs.edit().putStringSet(key, value).apply();
        } else {
            this.editor.putStringSet(key, value);
        }
    }

    /**
     * Unlike the writers, removal ignores any open batch and applies at once; a missing key skips
     * the edit.
     */
    private void removeKey(String key) {
        if (this.prefs.contains(key)) {
            this.prefs.edit().remove(key).apply();
        }
    }

    /**
     * Each call must be matched by endBatch. Example: begin, begin, end leaves depth 1 and nothing
     * written. The second end drops depth to 0, applies every staged write and clears the editor.
     */
    @SuppressLint({"CommitPrefEdits"})
    public void beginBatch() {
        if (this.editor == null) {
            this.editor = this.prefs.edit();
        }
        this.batchDepth++;
    }

    public void endBatch() {
        this.batchDepth--;
        if (this.editor != null && this.batchDepth == 0) {
            this.editor.apply();
            this.editor = null;
        }
    }

    public boolean isReportActivated(String appId, boolean defaultValue) {
        return readBoolean("prefs.ReportActivate." + appId, defaultValue);
    }

    public void setUserId(String userId) {
        writeString("prefs.UserId", userId);
    }

    public String getUserId() {
        return readString("prefs.UserId", null);
    }

    public String getChannelInfo() {
        return readString("prefs.channelInfo", null);
    }

    public void setChannelInfo(String channelInfo) {
        writeString("prefs.channelInfo", channelInfo);
    }

    public void setChannelInfoVerifyState(int status) {
        writeInt("prefs.channelInfoVerifyState", status);
    }

    public int getChannelInfoVerifyState() {
        return readInt("prefs.channelInfoVerifyState", 0);
    }

    public void setBoolean(String key, boolean value) {
        writeBoolean(key, value);
    }

    public boolean getBoolean(String key) {
        return readBoolean(key, false);
    }

    /**
     * A null or empty key is ignored so the bare prefix is never stored; getCommonConfig has no
     * such check.
     */
    public void setCommonConfig(String key, String content) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        writeString("prefs.commonConfig." + key, content);
    }

    public String getCommonConfig(String key, String defaultValue) {
        return readString("prefs.commonConfig." + key, defaultValue);
    }

    public void setConfigLastUpdate(long value) {
        writeLong("prefs.configLastUpdate.", value);
    }

    public long getConfigLastUpdate() {
        return readLong("prefs.configLastUpdate.", 0L);
    }

    /**
     * The only setter that asks for a synchronous commit rather than apply.
     */
    public void setFingerOuterCode(String code) {
        writeStringWithCommit("prefs.fingerOuterCode", code, true);
    }

    public String getFingerOuterCode() {
        return readString("prefs.fingerOuterCode", null);
    }

    public void setSdkUpdateVersions(Set<String> versions) {
        writeStringSet("prefs.sdkUpdateVersion.", versions);
    }

    public Set<String> getSdkUpdateVersions() {
        // A missing key yields a new empty set.
        return this.prefs.getStringSet("prefs.sdkUpdateVersion.", new HashSet<String>());
    }

    public void setSdkRevokedVersions(Set<String> versions) {
        writeStringSet("prefs.sdkRevokedVersions.", versions);
    }

    public Set<String> getSdkRevokedVersions() {
        return this.prefs.getStringSet("prefs.sdkRevokedVersions.", new HashSet<String>());
    }

    public void setSdkVersionInfo(VersionInfo versionInfo) {
        // One entry per versionName, holding the VersionInfo as JSON.
        writeString("prefs.sdkVersionInfo." + versionInfo.versionName, VersionInfo.toJson(versionInfo));
    }

    public VersionInfo getSdkVersionInfo(String versionName) {
        // A missing entry passes an empty string to VersionInfo.fromJson.
        return VersionInfo.fromJson(readString("prefs.sdkVersionInfo." + versionName, ""));
    }

    public void removeSdkVersionInfo(String versionName) {
        removeKey("prefs.sdkVersionInfo." + versionName);
    }

    public String getCrashCount() {
        String key = "prefs.crashCount";
        // In the dynamic environment the key gets a "_New" suffix, so the two environments keep
        // separate counts. The count is stored as a string and reads "" when absent.
        if (Helpers.isDynamicEnv()) {
            key = key + "_New";
        }
        return readString(key, "");
    }

    public void setCrashCount(String count) {
        String key = "prefs.crashCount";
        if (Helpers.isDynamicEnv()) {
            key = key + "_New";
        }
        writeString(key, count);
    }
}
