/*
 * Extracts the .so files for one CPU ABI from an archive into a lib directory. The candidate ABIs
 * are read from the host app's own APK, not from the archive being extracted. They are then
 * filtered by what the device supports, in the device's order of preference. Each candidate is
 * tried in turn until one reports success.
 */
package com.vivo.unionsdk.install;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.unionsdk.utils.FileUtils;
import com.vivo.unionsdk.utils.LOG;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class NativeLibsInstaller {
    public static void installNativeLibs(Context context, String apkPath, String libDir) throws IOException {
        // Creates the target directory up front; an existing directory is left as is.
        new File(libDir).mkdirs();
        copyForAbis(apkPath, new File(libDir), findAvailableAbis(context));
    }

    private static void copyForAbis(String apkPath, File libDir, ArrayList<String> abis) throws IOException {
        try (ZipFile zipFile = new ZipFile(apkPath)) {
            for (String abi : abis) {
                // Stops at the first ABI that succeeds; if none does, nothing is copied and no
                // error is raised.
                if (copyLibsForAbi(zipFile, abi, libDir)) {
                    LOG.d("NativeLibsInstaller", "use abi=" + abi);
                    break;
                }
            }
        }
    }

    private static ArrayList<String> findAvailableAbis(Context context) throws IOException {
        ArrayList<String> appAbis = new ArrayList<>();
        // sourceDir is the host APK, so the ABI list reflects what the host app ships.
        try (ZipFile zipFile = new ZipFile(context.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("lib/") && name.endsWith(".so")) {
                    String[] split = name.split("/");
                    // Only direct children count: "lib/arm64-v8a/libx.so" splits into three parts
                    // and adds "arm64-v8a", while deeper paths are skipped.
                    if (split.length == 3 && !appAbis.contains(split[1])) {
                        appAbis.add(split[1]);
                    }
                }
            }
        }
        LOG.d("NativeLibsInstaller", "app abi=" + appAbis);
        ArrayList<String> deviceAbis = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // SUPPORTED_ABIS is ordered by device preference, most preferred first.
            deviceAbis.addAll(Arrays.asList(Build.SUPPORTED_ABIS));
        } else {
            deviceAbis.add(Build.CPU_ABI);
            if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
                deviceAbis.add(Build.CPU_ABI2);
            }
        }
        LOG.d("NativeLibsInstaller", "device abi=" + deviceAbis);
        ArrayList<String> availableAbis = new ArrayList<>();
        // Iterates the device list so its order is kept. For example, device [arm64-v8a,
        // armeabi-v7a, armeabi] and app [armeabi-v7a, arm64-v8a] give [arm64-v8a, armeabi-v7a].
        for (String abi : deviceAbis) {
            if (appAbis.contains(abi)) {
                availableAbis.add(abi);
            }
        }
        if (availableAbis.isEmpty()) {
            // Used when the host ships no .so files or none matching the device.
            availableAbis.add("armeabi");
        }
        LOG.d("NativeLibsInstaller", "available abi=" + availableAbis);
        return availableAbis;
    }

    private static boolean copyLibsForAbi(ZipFile zipFile, String abi, File libDir) throws IOException {
        LOG.d("NativeLibsInstaller", "Try to copy plugin's cup arch: " + abi);
        boolean hasLibEntries = false;
        boolean copiedAny = false;
        String abiPrefix = "lib/" + abi + "/";
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        // Entries may come in any order: only those starting with "l" are looked at.
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String name = entry.getName();
            if (name.charAt(0) >= 'l') {
                if (name.charAt(0) > 'l') {
                    continue;
                }
                // Once any lib/ entry has been seen, hasLibEntries stays true for the rest of the
                // scan.
                if (hasLibEntries || name.startsWith("lib/")) {
                    hasLibEntries = true;
                    // The prefix ends in "/", so abi "x86" matches "lib/x86/a.so" but not
                    // "lib/x86_64/a.so".
                    if (name.endsWith(".so") && name.startsWith(abiPrefix)) {
                        if (!copiedAny) {
                            copiedAny = true;
                            LOG.d("NativeLibsInstaller", "Found plugin's cup arch dir: " + abi);
                        }
                        // Only the file name is kept: "lib/x86/libfoo.so" is written as
                        // "libfoo.so" in the target directory.
                        File target = new File(libDir, name.substring(name.lastIndexOf('/') + 1));
                        LOG.d("NativeLibsInstaller", "copy so " + entry.getName() + " of " + abi);
                        FileUtils.copyToFile(zipFile.getInputStream(entry), target, true);
                    }
                }
            }
        }
        // An archive with no lib/ entries counts as success, so the first ABI ends the caller's
        // loop.
        if (!hasLibEntries) {
            LOG.d("NativeLibsInstaller", "Fast skip all!");
            return true;
        }
        // False means this ABI had no .so files here, and the caller moves on to the next ABI.
        return copiedAny;
    }
}
