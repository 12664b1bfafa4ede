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
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts the plugin APK's .so files into a directory, using the first device ABI that the host
 * app also ships.
 */
class NativeLibsInstaller {
    public static void installNativeLibs(Context context, String str, String str2) throws IOException {
        new File(str2).mkdirs();
        copyForAbis(str, new File(str2), findAvailableAbis(context));
    }

    private static void copyForAbis(String str, File file, ArrayList<String> arrayList) throws IOException {
        try (ZipFile zipFile = new ZipFile(str)) {
            Iterator<String> it = arrayList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                String next = it.next();
                // Stops at the first ABI for which copying reports success, so later ABIs are
                // never tried.
                if (copyLibsForAbi(zipFile, next, file)) {
                    LOG.d("NativeLibsInstaller", "use abi=" + next);
                    break;
                }
            }
        }
    }

    private static ArrayList<String> findAvailableAbis(Context context) throws IOException {
        ArrayList<String> arrayList = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(context.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("lib/") && name.endsWith(".so")) {
                    String[] split = name.split("/");
                    if (split.length == 3 && !arrayList.contains(split[1])) {
                        arrayList.add(split[1]);
                    }
                }
            }
        }
        LOG.d("NativeLibsInstaller", "app abi=" + arrayList);
        ArrayList<String> arrayList2 = new ArrayList<>();
        // Build.SUPPORTED_ABIS exists from API 21 on. Older devices report CPU_ABI and an optional
        // CPU_ABI2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            arrayList2.addAll(Arrays.asList(Build.SUPPORTED_ABIS));
        } else {
            arrayList2.add(Build.CPU_ABI);
            if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
                arrayList2.add(Build.CPU_ABI2);
            }
        }
        LOG.d("NativeLibsInstaller", "device abi=" + arrayList2);
        ArrayList<String> arrayList3 = new ArrayList<>();
        // Keeps the device's preference order but drops ABIs the host APK has no libraries for.
        Iterator<String> it = arrayList2.iterator();
        while (it.hasNext()) {
            String str = it.next();
            if (arrayList.contains(str)) {
                arrayList3.add(str);
            }
        }
        // If the host ships no native libraries, or none match the device, armeabi is the
        // fallback.
        if (arrayList3.isEmpty()) {
            arrayList3.add("armeabi");
        }
        LOG.d("NativeLibsInstaller", "available abi=" + arrayList3);
        return arrayList3;
    }

    /**
     * Returns true if libraries for this ABI were copied, or if the archive has no lib/ entries at
     * all. Returns false if lib/ entries exist but none are under lib/<abi>/.
     */
    private static boolean copyLibsForAbi(ZipFile zipFile, String str, File file) throws IOException {
        LOG.d("NativeLibsInstaller", "Try to copy plugin's cup arch: " + str);
        boolean z = false;
        boolean z2 = false;
        byte[] bArr = null;
        String str2 = "lib/" + str + "/";
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        // Entries may come in any order: only those starting with "l" are looked at.
        while (true) {
            if (!entries.hasMoreElements()) {
                break;
            }
            ZipEntry nextElement = entries.nextElement();
            String name = nextElement.getName();
            if (name.charAt(0) >= 'l') {
                if (name.charAt(0) > 'l') {
                    continue;
                }
                // Once any lib/ entry has been seen, z stays true for the rest of the scan.
                if (z || name.startsWith("lib/")) {
                    z = true;
                    if (name.endsWith(".so") && name.startsWith(str2)) {
                        if (bArr == null) {
                            z2 = true;
                            LOG.d("NativeLibsInstaller", "Found plugin's cup arch dir: " + str);
                            bArr = new byte[8192];
                        }
                        // Only the file name is kept: "lib/x86/libfoo.so" is written as
                        // "libfoo.so" in the target directory.
                        File file2 = new File(file, name.substring(name.lastIndexOf('/') + 1));
                        LOG.d("NativeLibsInstaller", "copy so " + nextElement.getName() + " of " + str);
                        FileUtils.copyToFile(zipFile.getInputStream(nextElement), file2, true);
                    }
                }
            }
        }
        // With no lib/ entries there is nothing to copy for any ABI, so success stops the caller's
        // ABI loop.
        if (!z) {
            LOG.d("NativeLibsInstaller", "Fast skip all!");
            return true;
        }
        return z2;
    }
}
