/*
 * Describes one SDK package version and converts it to and from a flat JSON string for storage.
 * Ordering between instances depends only on versionCode.
 */
package com.vivo.unionsdk.version;

import org.json.JSONObject;

/**
 * @hide 版本信息
 */
public class VersionInfo implements Comparable<VersionInfo> {

    public String versionName;
    public int versionCode;
    public int apiVersion;
    public String apkPath;
    public String digest;
    public int from;
    public boolean hasInstalled;

    /**
     * Writes all seven fields under their own names. Any exception gives an empty string instead
     * of throwing.
     */
    public static String toJson(VersionInfo entity) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("versionName", entity.versionName);
            obj.put("versionCode", entity.versionCode);
            obj.put("apiVersion", entity.apiVersion);
            obj.put("apkPath", entity.apkPath);
            obj.put("digest", entity.digest);
            obj.put("from", entity.from);
            obj.put("hasInstalled", entity.hasInstalled);
            return obj.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A missing or mistyped key makes the whole parse return null, and VersionCache.init skips
     * such entries.
     */
    public static VersionInfo fromJson(String json) {
        try {
            VersionInfo entity = new VersionInfo();
            JSONObject obj = new JSONObject(json);
            entity.versionName = obj.getString("versionName");
            entity.versionCode = obj.getInt("versionCode");
            entity.apiVersion = obj.getInt("apiVersion");
            entity.apkPath = obj.getString("apkPath");
            entity.digest = obj.getString("digest");
            entity.from = obj.getInt("from");
            entity.hasInstalled = obj.getBoolean("hasInstalled");
            return entity;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int compareTo(VersionInfo other) {
        // Any instance ranks above null, which lets callers start from an unset latest.
        if (other == null) {
            return 1;
        }
        // For example, codes 120 and 118 give 2, a positive result, so 120 counts as newer.
        // Version names are not compared.
        return this.versionCode - other.versionCode;
    }

    @Override
    public String toString() {
        // Reuses toJson, so a failed serialization prints as VersionInfo{}.
        return "VersionInfo{" + toJson(this) + '}';
    }
}
