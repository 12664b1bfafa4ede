/*
 * Downloads an upgrade package as a stream, writes it into the app's files directory under a
 * per-version name, then checks it and installs it. installPlugin reads the archive's API_VERSION
 * meta-data, compares its MD5 with the expected one, and hands a VersionInfo with a SHA-256 digest
 * to SdkInstaller. It returns 0 on success and a distinct nonzero code for each failing step.
 * readStream sends every outcome to StabilityReporter. After a failed install it asks SdkInstaller
 * to uninstall the same version.
 */
package com.vivo.unionsdk.version.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vivo.unionsdk.dynamic.stability.StabilityReporter;
import com.vivo.unionsdk.network.DataLoadError;
import com.vivo.unionsdk.network.DataRequest;
import com.vivo.unionsdk.network.StreamDataListener;
import com.vivo.unionsdk.install.SdkInstaller;
import com.vivo.unionsdk.version.VersionInfo;
import com.vivo.unionsdk.version.entity.UpgradeEntity;
import com.vivo.unionsdk.utils.FileUtils;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.io.File;
import java.io.InputStream;

/**
 * @hide 下载升级包
 */
public class DownloadRequest {

    /**
     * A null entity only logs and returns, so nothing is requested or reported.
     */
    public static void download(final Context context, final UpgradeEntity entity) {
        if (entity == null) {
            LOG.d("DownloadRequest", "request, download failed, entity is nul");
            return;
        }
        LOG.d("DownloadRequest", "download version " + entity.versionName);
        DataRequest.request(entity.downloadUrl, 1, null,
                new StreamDataListener() {
                    @Override
                    public void readStream(InputStream stream) {
                        // This partial info (code, name, from, path) is what gets uninstalled if
                        // installation fails, and it carries no digest or apiVersion.
                        VersionInfo info = new VersionInfo();
                        info.versionCode = entity.versionCode;
                        info.versionName = entity.versionName;
                        info.from = -1;
                        final String versionCode = String.valueOf(info.versionCode);
                        // A report carrying only the version code goes out before the file is
                        // written, ahead of the outcome report below.
                        StabilityReporter.report(context, String.valueOf(info.versionCode));
                        // 保存文件到本地
                        final String localPath = context.getFilesDir().getAbsolutePath() + "/vivounionsdk_update/download/ver_" + entity.versionName;
                        info.apkPath = localPath;
                        boolean copied = FileUtils.copyToFile(stream, new File(localPath), false);
                        if (copied) {
                            int installResult = installPlugin(context, localPath, entity);
                            if (installResult != 0) {
                                LOG.e("DownloadRequest", "request, plugin error!");
                                // Exceptions from the uninstall are caught so that the failure
                                // report below is still sent.
                                try {
                                    SdkInstaller.uninstallSdk(context, info);
                                } catch (Exception e) {
                                    LOG.e("DownloadRequest", "request, plugin error, remove!");
                                }
                                // Sends status 1 with installPlugin's code (-1, 2, 3, 4 or 5) and
                                // the version code as a string.
                                StabilityReporter.report(context, 1, installResult, versionCode);
                            } else {
                                LOG.d("DownloadRequest", "request, plugin install success!");
                                StabilityReporter.report(context, 0, installResult, versionCode);
                            }
                        } else {
                            // A failed copy is reported with code 1, which installPlugin never
                            // returns.
                            StabilityReporter.report(context, 1, 1, versionCode);
                            LOG.e("DownloadRequest", "request, copy failed!");
                        }
                    }

                    @Override
                    public void onDataLoadFailed(DataLoadError data) {
                        LOG.e("DownloadRequest", "request, download error!");
                    }
                }, null);
    }

    /**
     * Returns -1 for null arguments, 3 for an unreadable archive, 2 for a missing or zero
     * API_VERSION, 4 for an MD5 mismatch, 5 when SdkInstaller refuses the package, and 0 on
     * success.
     */
    private static int installPlugin(Context context, final String localPath, final UpgradeEntity entity) {
        if (context == null || entity == null) {
            LOG.d("DownloadRequest", "handleVersion, context or entity is null");
            return -1;
        }
        int apiVersion = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageArchiveInfo(localPath, PackageManager.GET_META_DATA);
            if (packageInfo == null) {
                LOG.d("DownloadRequest", "handleVersion, PackageInfo is null");
                return 3;
            }

            // If the archive has no meta-data, the exception thrown here is caught below, which
            // leaves apiVersion at 0.
            Object apiVersionValue = packageInfo.applicationInfo.metaData.get("API_VERSION");
            if (apiVersionValue != null) {
                apiVersion = Helpers.stringToInt(apiVersionValue.toString(), 0);
            }
        } catch (Exception e) {
            LOG.e("DownloadRequest", "handleVersion", e);
        }

        // Any path that leaves apiVersion at 0, including a caught exception, ends in code 2.
        if (apiVersion == 0) {
            LOG.e("DownloadRequest", "handle version, parse api version error");
            return 2;
        }
        File apkFile = new File(localPath);
        final String digest = FileUtils.digest(apkFile, "MD5");
        // The MD5 check runs only when both the expected and computed digests are non-empty. The
        // comparison ignores case, so upper- and lower-case hex both match.
        if (!TextUtils.isEmpty(entity.fileMd5) && !TextUtils.isEmpty(digest)
                && !entity.fileMd5.equalsIgnoreCase(digest)) {
            LOG.e("DownloadRequest", "handleVersion, file not match union plugin!");
            return 4;
        }

        VersionInfo info = new VersionInfo();
        info.from = -1;
        // The SHA-256 digest is the one stored with the version, separate from the MD5 used only
        // for the check above.
        info.digest = FileUtils.digest(apkFile, "SHA-256");

        info.versionName = entity.versionName;
        info.versionCode = entity.versionCode;
        info.apiVersion = apiVersion;
        info.apkPath = localPath;

        boolean success = SdkInstaller.installSdk(context, info);
        LOG.d("DownloadRequest", "handleVersion, download ok, install package result = " + success);
        // A refusal from SdkInstaller becomes code 5, which makes readStream uninstall this
        // version and report the failure.
        if (!success) {
            return 5;
        }

        return 0;
    }
}
