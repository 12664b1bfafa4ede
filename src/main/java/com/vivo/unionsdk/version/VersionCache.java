/*
 * Keeps one process-wide, in-memory view of the downloaded SDK versions, backed by SdkPreferences:
 * the installed version names, the revoked names, a map from name to VersionInfo, and the entry
 * with the highest versionCode. getInstance loads all of this from storage on the first call and
 * reuses it after that. save, revoke and remove each change the in-memory state and then write
 * both name sets back between beginBatch and endBatch. revoke and remove also uninstall the
 * package through SdkInstaller.
 */
package com.vivo.unionsdk.version;

import android.annotation.SuppressLint;
import android.content.Context;

import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.install.SdkInstaller;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @hide 版本缓存
 */
public class VersionCache {

    private Context context;
    /**
     * Names stored as installed. This can include names whose stored VersionInfo failed to load,
     * because init puts only non-null entries into versionMap.
     */
    private Set<String> installedVersions;
    /**
     * Names that upgrade checks must skip. revoke keeps this set at ten names or fewer by dropping
     * one name each time it grows past ten.
     */
    private Set<String> revokedVersions;
    private Map<String, VersionInfo> versionMap;
    private SdkPreferences storage;
    /**
     * The entry with the highest versionCode, or null when no version info is loaded.
     */
    private VersionInfo latestVersion;

    private VersionCache() {
    }

    /**
     * init runs on every call but only does work the first time, so every caller gets the same
     * loaded instance.
     */
    public static VersionCache getInstance(Context context) {
        InstanceHolder.instance.init(context);
        return InstanceHolder.instance;
    }

    private void init(Context context) {
        // A non-null context means the cache is already loaded, so the Context passed on later
        // calls is ignored.
        if (this.context != null) {
            return;
        }
        this.context = context.getApplicationContext();
        storage = SdkPreferences.getInstance(this.context);
        installedVersions = storage.getSdkUpdateVersions();
        revokedVersions = storage.getSdkRevokedVersions();
        versionMap = new HashMap<>();
        for (String v : installedVersions) {
            VersionInfo entity = storage.getSdkVersionInfo(v);
            if (entity != null) {
                versionMap.put(v, entity);
                // compareTo(null) returns 1, so the first entry that loads becomes the latest, and
                // later ones replace it only with a higher versionCode.
                if (entity.compareTo(latestVersion) > 0) {
                    latestVersion = entity;
                }
            }
        }
    }

    public void save(VersionInfo info) {
        storage.beginBatch();
        // Saving a name clears any earlier revocation of it.
        revokedVersions.remove(info.versionName);
        installedVersions.add(info.versionName);
        // 保存到内存
        versionMap.put(info.versionName, info);
        if (info.compareTo(latestVersion) > 0) {
            latestVersion = info;
        }
        storage.setSdkVersionInfo(info);
        // When a sixth entry arrives, for example codes 100, 101, 102, 103, 104 plus 105, the
        // entry with the lowest code (100) is removed and uninstalled.
        if (versionMap.size() > 5) {
            // 超出数量时移除最旧的版本
            VersionInfo oldest = null;
            for (VersionInfo candidate : versionMap.values()) {
                if (oldest != null) {
                    // On a tie the entry found first is kept as the oldest. The entry just saved
                    // can be the one chosen.
                    oldest = oldest.compareTo(candidate) <= 0 ? oldest : candidate;
                } else {
                    oldest = candidate;
                }
            }
            if (oldest != null) {
                remove(oldest.versionName);
            }
        }
        // The sets are written after the trim so that storage matches memory.
        storage.setSdkRevokedVersions(revokedVersions);
        storage.setSdkUpdateVersions(installedVersions);
        storage.endBatch();
    }

    public void revoke(String version) {
        VersionInfo info = versionMap.get(version);
        // Names with no loaded info are ignored, so nothing is uninstalled or written for them.
        if (info == null) {
            return;
        }
        storage.beginBatch();
        installedVersions.remove(version);
        revokedVersions.add(version);
        // 保存到内存
        versionMap.remove(version);
        // This compares by identity. Only when the revoked entry was the latest is a new latest
        // rebuilt from the remaining installed names, ending as null if none are left.
        if (info == latestVersion) {
            latestVersion = null;
            for (String v : installedVersions) {
                VersionInfo candidate = versionMap.get(v);
                if (candidate != null && candidate.compareTo(latestVersion) > 0) {
                    latestVersion = candidate;
                }
            }
        }
        if (revokedVersions.size() > 10) {
            String oldestRevoked = null;
            for (String revoked : revokedVersions) {
                if (oldestRevoked != null) {
                    // This compares version names as strings, so "10.0" counts as older than "9.0"
                    // and is the one dropped once there are eleven revoked names.
                    oldestRevoked = oldestRevoked.compareTo(revoked) < 0 ? oldestRevoked : revoked;
                } else {
                    oldestRevoked = revoked;
                }
            }
            revokedVersions.remove(oldestRevoked);
        }
        // The package is uninstalled before its stored info is deleted and the sets are written,
        // all inside the same batch.
        SdkInstaller.uninstallSdk(context, info);
        storage.removeSdkVersionInfo(version);
        storage.setSdkRevokedVersions(revokedVersions);
        storage.setSdkUpdateVersions(installedVersions);
        storage.endBatch();
    }

    public boolean isRevoked(String version) {
        return revokedVersions.contains(version);
    }

    /**
     * Unlike revoke, this runs for unknown names too, and it also clears the name from the revoked
     * set instead of adding it.
     */
    public void remove(String version) {
        storage.beginBatch();
        VersionInfo info = versionMap.remove(version);
        installedVersions.remove(version);
        revokedVersions.remove(version);
        if (info != null) {
            SdkInstaller.uninstallSdk(context, info);
        }
        storage.removeSdkVersionInfo(version);
        storage.setSdkRevokedVersions(revokedVersions);
        storage.setSdkUpdateVersions(installedVersions);
        storage.endBatch();
    }

    /**
     * Returns null when nothing is loaded, which CheckUpgradeRequest sends as version 0.
     */
    public VersionInfo getLatest() {
        return latestVersion;
    }

    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final VersionCache instance = new VersionCache();
    }
}
