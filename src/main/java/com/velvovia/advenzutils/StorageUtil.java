package com.velvovia.advenzutils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Storage volumes for Android versions before 4.4: the primary external storage when mounted,
 * then the card file systems mounted under /mnt or /storage.
 */
public class StorageUtil {

    public static class StorageInfo {
        public final String path;

        StorageInfo(String path) {
            this.path = path;
        }
    }

    public static List<StorageInfo> getStorageList() {
        List<StorageInfo> list = new ArrayList<>();
        HashSet<String> paths = new HashSet<>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String primary = Environment.getExternalStorageDirectory().getPath();
            paths.add(primary);
            list.add(new StorageInfo(primary));
        }
        // Each line reads "device mountPoint type options ...".
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(" ");
                if (parts.length > 2 && (parts[2].equals("vfat") || parts[2].equals("fuse") || parts[2].equals("sdcardfs"))
                        && (parts[1].startsWith("/mnt/") || parts[1].startsWith("/storage/")) && paths.add(parts[1])) {
                    list.add(new StorageInfo(parts[1]));
                }
            }
        } catch (IOException ex) {
            // Without /proc/mounts only the primary storage is listed.
        }
        return list;
    }
}
