/*
 * Checks, installs, loads and removes a downloaded SDK archive described by a VersionInfo.
 * installSdk verifies the archive's version, SHA-256 digest and signing certificate, extracts
 * native libraries once, and saves the installed flag. createClassLoader publishes the archive's
 * SDK_MODULE_ metadata and path to SdkInitManager, then builds a PluginClassLoader. All three
 * public methods derive the per-version directory from versionName.hashCode(), so they must keep
 * building the same path.
 */
package com.vivo.unionsdk.install;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.unionsdk.clientinit.PluginClassLoader;
import com.vivo.unionsdk.clientinit.SdkInitManager;
import com.vivo.unionsdk.version.VersionCache;
import com.vivo.unionsdk.version.VersionInfo;
import com.vivo.unionsdk.dynamic.stability.StabilityMonitor;
import com.vivo.unionsdk.utils.FileUtils;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.io.File;

public class SdkInstaller {
    public static ClassLoader createClassLoader(Context context, VersionInfo versionInfo) {
        // metaData is null when the archive declares none.
        Bundle metaData = context.getPackageManager().getPackageArchiveInfo(versionInfo.apkPath, PackageManager.GET_META_DATA).applicationInfo.metaData;
        if (metaData != null) {
            for (String key : metaData.keySet()) {
                // Copies only keys with the SDK_MODULE_ prefix, the same prefix ModuleLoader looks
                // for.
                if (!TextUtils.isEmpty(key) && key.startsWith("SDK_MODULE_")) {
                    SdkInitManager.getInstance().addInfo(key, metaData.getString(key));
                }
            }
        }
        SdkInitManager.getInstance().addInfo("apkPath", versionInfo.apkPath);
        String filesDir = context.getFilesDir().getAbsolutePath();
        // The hash can be negative, giving a directory such as "-1234". This is the same lib path
        // installSdk extracts into.
        String libDir = filesDir + "/vivounionsdk_update/" + versionInfo.versionName.hashCode() + "/lib";
        String optimizedDir = filesDir + "/vivounionsdk_update/" + versionInfo.versionName.hashCode() + "/optimizedDir";
        // Only optimizedDir is created here; libDir is created during installSdk.
        new File(optimizedDir).mkdirs();
        // The parent is the loader that loaded Context, not the app's loader. The app's loader is
        // passed separately on the next line.
        PluginClassLoader classLoader = new PluginClassLoader(versionInfo.apkPath, optimizedDir, libDir, Context.class.getClassLoader());
        classLoader.setHostClassLoader(SdkInstaller.class.getClassLoader());
        return classLoader;
    }

    public static boolean installSdk(Context context, VersionInfo versionInfo) {
        if (!verifyPlugin(versionInfo)) {
            return false;
        }
        try {
            // hasInstalled is set and saved only after extraction returns, so a failed extraction
            // is retried on the next call.
            if (!versionInfo.hasInstalled) {
                NativeLibsInstaller.installNativeLibs(context, versionInfo.apkPath, context.getFilesDir().getAbsolutePath() + "/vivounionsdk_update/" + versionInfo.versionName.hashCode() + "/lib");
                versionInfo.hasInstalled = true;
                VersionCache.getInstance(context).save(versionInfo);
                return true;
            }
            return true;
        } catch (Exception e) {
            StabilityMonitor.getInstance().report(e, false);
            return false;
        }
    }

    public static void uninstallSdk(Context context, VersionInfo versionInfo) {
        int hashCode = versionInfo.versionName.hashCode();
        // Removes the whole version directory, including both lib and optimizedDir, and then the
        // archive itself.
        FileUtils.delete(new File(context.getFilesDir().getAbsolutePath() + "/vivounionsdk_update/" + hashCode));
        FileUtils.delete(new File(versionInfo.apkPath));
    }

    private static boolean verifyPlugin(VersionInfo versionInfo) {
        if (versionInfo == null) {
            return false;
        }
        File file = new File(versionInfo.apkPath);
        // Requires apiVersion exactly 1 and versionCode above 4771: 4771 is rejected and 4772
        // passes.
        if (1 != versionInfo.apiVersion || 4771 >= versionInfo.versionCode) {
            LOG.e("SdkInstaller", "verify version error");
            return false;
        }
        // The digest covers the whole file and is compared as an exact, case-sensitive string.
        String digest = FileUtils.digest(file, "SHA-256");
        if (!TextUtils.equals(digest, versionInfo.digest)) {
            LOG.e("SdkInstaller", "verify digest error expect=" + versionInfo.digest + " but actual=" + digest);
            return false;
        }
        String signatureSha256 = Helpers.getSignatureSha256(versionInfo.apkPath);
        // The constant is on the left, so a null result from the helper fails the check instead of
        // throwing.
        if ("D18650CDE78C0CE66E1C1AF75DEE8C7772D4B8BB50239FA58A76E8F68EED2A9E".equals(signatureSha256)) {
            return true;
        }
        LOG.e("SdkInstaller", "sign verify error : " + signatureSha256);
        return false;
    }
}
