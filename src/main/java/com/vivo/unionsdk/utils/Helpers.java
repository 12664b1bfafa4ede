package com.vivo.unionsdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.vivo.unionsdk.dynamic.client.internal.SdkRuntime;

import dalvik.system.DexClassLoader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Static helpers about the device, the running app and installed packages.
 */
public class Helpers {
    private static final String TAG = "Helpers";

    public static boolean isVivoMobile() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * True when the SDK runs inside a game rather than one of vivo's own apps, told by the
     * package of the current process.
     */
    public static boolean isThirdApp() {
        String processName = readProcessName();
        return processName == null || !processName.startsWith("com.vivo.");
    }

    /**
     * True when this class came from a plug-in APK: PluginClassLoader is a DexClassLoader, while
     * the host app's own classes are loaded by a PathClassLoader.
     */
    public static boolean isDynamicEnv() {
        return Helpers.class.getClassLoader() instanceof DexClassLoader;
    }

    /**
     * The name of the process this code runs in, e.g. "com.game" or "com.game:remote"; null when
     * it cannot be read.
     */
    public static String getCurrentProcessNameNew(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return readProcessName();
    }

    /**
     * Parses a decimal int, giving defValue for null, empty or non-numeric text.
     */
    public static int stringToInt(String value, int defValue) {
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * The version code of an installed package, 0 when it is not installed.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        if (info == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return (int) info.getLongVersionCode();
        }
        return info.versionCode;
    }

    /**
     * The version name of an installed package, "" when it is not installed or has none.
     */
    public static String getAppVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        if (info == null || info.versionName == null) {
            return "";
        }
        return info.versionName;
    }

    /**
     * The running SDK version in the digits-only form the servers take as sdkVersion:
     * "4.7.7.1" gives "4771". The context is not read.
     */
    public static String formatPackageVersion(Context context) {
        return SdkRuntime.getInstance().getClientVersion().replace(".", "");
    }

    public static void killCurrentProcess() {
        Process.killProcess(Process.myPid());
    }

    /**
     * Opens the URL in whatever app handles it, normally the browser. Failure is only logged.
     */
    public static void openByBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.e(TAG, "openByBrowser, no app for " + url, e);
        }
    }

    /**
     * Upper-case hex SHA-256 of the first signing certificate of an APK's v1 (JAR) signature, or
     * null when the file cannot be read or is not signed. Every entry must be read through before
     * JarFile hands out its certificates, and reading also checks each entry against its digest.
     */
    public static String getSignatureSha256(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        try (JarFile jarFile = new JarFile(apkPath, true)) {
            byte[] buffer = new byte[8192];
            Certificate[] certs = null;
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jarFile.getInputStream(entry)) {
                    while (in.read(buffer) != -1) {
                        // read to the end so the entry's signature is verified
                    }
                }
                if (certs == null) {
                    certs = entry.getCertificates();
                }
            }
            if (certs == null || certs.length == 0) {
                return null;
            }
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(certs[0].getEncoded());
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            LOG.e(TAG, "getSignatureSha256 failed for " + apkPath, e);
            return null;
        }
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String readProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        try (InputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] bytes = new byte[256];
            int len = in.read(bytes);
            int end = 0;
            while (end < len && bytes[end] != 0) {
                end++;
            }
            return end > 0 ? new String(bytes, 0, end, StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
