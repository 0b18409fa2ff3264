/*
 * Reports device storage and memory as display text. GetStorageLocations lists each accepted
 * storage directory as one string made of a localized label, the free space formatted by
 * formatSize and the absolute path. It uses API 19 calls where available and StorageUtil on older
 * systems. getRamAmount returns total RAM in whole megabytes as text. Both methods read from the
 * Context passed to the constructor.
 */
package com.velvovia.advenzutils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class StorageProvider {
    private static final String TAG = StorageProvider.class.getSimpleName();
    private Context context;

    public StorageProvider(Context context) {
        this.context = context;
    }

    public ArrayList<String> GetStorageLocations() {
        ArrayList<String> strings = new ArrayList<>();
        Utilities utilities = Utilities.getInstance(context);
        // From API 19 the app's own internal and external files dirs are queried directly; older
        // versions use StorageUtil's list and the int-based StatFs getters instead.
        if (Build.VERSION.SDK_INT >= 19) {
            Log.d("storage plugin", "Entrando a detectar directorios en kitkat en adelante");
            try {
                File internalPath = this.context.getFilesDir();
                if (utilities.isValidDirectoryForAudio(internalPath.getAbsolutePath())) {
                    StatFs internal = new StatFs(internalPath.getAbsolutePath());
                    long singleBlock = internal.getBlockSizeLong();
                    long availableBlocks = internal.getAvailableBlocksLong();
                    String storageLabel = context.getString(R.string.internal_memory);
                    String freeSpaceText = context.getString(R.string.free_text);
                    // The internal entry has no number or dash. With 3 GB free it reads as the
                    // internal_memory text, "3 GB", the free_text text, then the path.
                    String InternalText = storageLabel + formatSize(availableBlocks * singleBlock) + freeSpaceText + internalPath.getAbsolutePath();
                    strings.add(InternalText);
                }


                File[] extfiles = this.context.getExternalFilesDirs(null);

                Log.d("storage plugin", "Este es el path en kit kat: " + internalPath.getAbsolutePath());
                Log.d("storage plugin", "Estado de memoria externa: " + Environment.getExternalStorageState());
                boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
                // If primary external storage is not mounted, every entry in extfiles is skipped,
                // secondary volumes included.
                if (isMounted) {
                    // The label number is i + 1, so a null or rejected entry leaves a gap; for
                    // example, dirs 1 and 3 are shown without a 2.
                    for (int i = 0; i < extfiles.length; i++) {
                        // Caught per entry so that one unreadable volume does not drop the entries
                        // after it or the internal entry already added.
                        try {
                            if (extfiles[i] != null && utilities.isValidDirectoryForAudio(extfiles[i].getAbsolutePath())) {
                                StatFs external = new StatFs(extfiles[i].getAbsolutePath());
                                long singleBlockExt = external.getBlockSizeLong();
                                long availableBlocksExt = external.getAvailableBlocksLong();

                                String storageLabel = context.getString(R.string.external_memory);
                                String freeSpaceText = context.getString(R.string.free_text);
                                String ExternalText = storageLabel + (i + 1) + " - " + formatSize(availableBlocksExt * singleBlockExt) + freeSpaceText + extfiles[i].getAbsolutePath();
                                strings.add(ExternalText);
                                Log.d("storage plugin", "Este es el path en kit kat para storage " + i + ": " + extfiles[i].getAbsolutePath());
                            }
                        } catch (Exception ex) {
                            Crashlytics.setString("getStorageLocations", ex.getLocalizedMessage());
                            Crashlytics.logException(ex);
                            Log.d("asd", "Error ocurrieron problemas al detectar una memoria externa, favor de informar a soporte: " + ex.getMessage() + ";");
                        }
                    }
                }

            } catch (Exception ex) {
                Crashlytics.setString("errorGettingStorage", ex.getLocalizedMessage());
                Crashlytics.logException(ex);
                Log.d("asd", "Error getting storage:" + ex.getMessage());
            }

        } else {
            String line;
            Log.d("storage plugin", "Entrando a detectar directorios en otros androids");
            List<StorageUtil.StorageInfo> mlist = StorageUtil.getStorageList();
            Integer counter = 1;
            for (StorageUtil.StorageInfo StorePath : mlist) {
                if (utilities.isValidDirectoryForAudio(StorePath.path)) {
                    StatFs stat = new StatFs(StorePath.path);
                    long blockSize = stat.getBlockSize();
                    long availableBlocks = stat.getAvailableBlocks();
                    String storageLabel = context.getString(R.string.memory_text);
                    String freeSpaceText = context.getString(R.string.free_text);
                    line = storageLabel + counter + " - " + formatSize(availableBlocks * blockSize) + freeSpaceText + StorePath.path;
                    strings.add(line);
                }
                // Incremented for every listed path, accepted or not, so label numbers match list
                // positions.
                counter++;
            }

        }

        return strings;

    }

    public String getRamAmount() {
        String ram;
        long ramvalue = 0;
        // totalMem is in bytes; for example, 2147483648 / 1024 / 1024 gives "2048".
        if (Build.VERSION.SDK_INT >= 16) {
            ActivityManager actManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            ramvalue = memInfo.totalMem;
            ram = Long.toString(ramvalue / 1024 / 1024);
        } else {
            try {
                FileReader fstream = new FileReader("/proc/meminfo");
                BufferedReader in = new BufferedReader(fstream, 8192);
                // Only the first line is read, in the form "MemTotal: <n> kB". For example,
                // "MemTotal:   1024000 kB" splits into [MemTotal:, 1024000, kB]. Then 1024000 *
                // 1024L = 1048576000 bytes, which is shown as "1000", and the long multiply keeps
                // large values from overflowing int.
                String memLine = in.readLine();
                String[] memLineArray = memLine.split("\\s+");

                for (String item : memLineArray) {
                    Log.i(memLine, item + "\t");
                }
                ramvalue = Integer.valueOf(memLineArray[1]) * 1024L;
                in.close();
                ram = Long.toString(ramvalue / 1024 / 1024);
                Log.d(TAG, "Use api hack de apis previas para consultar ram");
            } catch (Exception ex) {
                // Any failure, such as an unreadable file or an unexpected format, gives the
                // RAM_NOT_FOUND marker instead of a number.
                ram = Globals.RAM_NOT_FOUND;
            }

        }

        return ram;
    }

    /**
     * Divides by 1024 up to GB with integer division, then adds thousands commas. For example,
     * 5368709120 becomes 5242880 KB, then 5120 MB, then "5 GB". 1500000 becomes 1464 KB, then "1
     * MB", with fractions dropped. Below 1024 no unit is added, so 1000 gives "1,000".
     */
    private static String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = " KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = " MB";
                size /= 1024;
                if (size >= 1024) {
                    suffix = " GB";
                    size /= 1024;
                }
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Inserts a comma every three digits counting from the right; for "5120" the first offset
        // is 1, giving "5,120".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }


}
