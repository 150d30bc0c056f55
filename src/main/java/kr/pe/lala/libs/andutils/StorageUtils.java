/*
 * Finds the storage volumes the app can use and reports free and total byte counts for the data
 * partition and the primary external storage. refreshStorageStatus picks a discovery method by
 * platform level and caches the result in storageList. getStorageList hands that list back, and
 * subclasses read it directly. Before KitKat the volumes come from parsing the mount table. From
 * KitKat on they come from the app's per-volume external files directories. The size helpers are
 * static and work from StatFs block counts.
 */
package kr.pe.lala.libs.andutils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

import util.Env;

public class StorageUtils {
    /**
     * Null until refreshStorageStatus runs, and each refresh replaces the whole list rather than
     * merging into it.
     */
    protected List<StorageInfo> storageList;
    protected Context context;

    public StorageUtils(Context context) {
        this.context = context;
    }

    public void refreshStorageStatus() {
        // Below KitKat the mount table is parsed and entries carry display numbers. From KitKat
        // on, each entry is an app-specific files directory with display number 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            storageList = findStorageList();
        else
            storageList = findStorageList(context);
    }

    public List<StorageInfo> getStorageList() {
        return storageList;
    }

    public static long getAvailableInternalMemorySize(File path) {
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Free bytes are available blocks times block size, both long, so 1000 blocks of 4096
        // bytes give 4,096,000.
        return availableBlocks * blockSize;
    }

    public static long getAvailableInternalMemorySize() {
        return getAvailableInternalMemorySize(Environment.getDataDirectory());
    }

    public static long getTotalInternalMemorySize(File path) {
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    public static long getTotalInternalMemorySize() {
        return getTotalInternalMemorySize(Environment.getDataDirectory());
    }

    public static long getTotalExternalMemorySize() {
        // Only a read-write mount passes this check, so a read-only or absent card yields -1.
        // Callers must check for that negative value before treating the result as a size.
        if (isAvailableExternalStorage(true)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return -1;
        }
    }

    public static long getAvailableExternalMemorySize() {
        if (isAvailableExternalStorage(true)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }

    public static boolean isAvailableExternalStorage(boolean requireWriteAccess) {
        String state = Environment.getExternalStorageState();
        // && binds tighter than ||, so this reads: mounted read-write, or mounted read-only when
        // write access is not required.
        return Environment.MEDIA_MOUNTED.equals(state) || !requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static List<StorageInfo> findStorageList(Context c) {
        ArrayList<StorageInfo> ret = new ArrayList<>();
        // Gives one entry per volume with the primary first. Entries can be null for volumes that
        // are not currently available, and the loop below skips those.
        File[] storages = ContextCompat.getExternalFilesDirs(c, null);

        boolean readOnly = false;
        // Entry 0 is taken as the primary storage; it is null while that volume is not available.
        if (storages[0] != null) {
            if(!storages[0].canWrite()) readOnly = true;

            ret.add(new StorageInfo(storages[0].getAbsolutePath(), true, readOnly, 0));
        }

        for (int i = 1; i < storages.length; i++) {
            if (storages[i] != null) {
                // readOnly is reassigned for each secondary entry, so the primary's value does not
                // carry over.
                readOnly = !storages[i].canWrite();
                ret.add(new StorageInfo(storages[i].getAbsolutePath(), false, readOnly, 0));
            }
        }

        return ret;
    }

    public static List<StorageInfo> findStorageList() {
        List<StorageInfo> list = new ArrayList<>();
        // The default external path is read up front so its mount line can be matched and placed
        // at the front of the list.
        String def_path = Environment.getExternalStorageDirectory().getPath();
        boolean def_path_internal = !Environment.isExternalStorageRemovable();
        String def_path_state = Environment.getExternalStorageState();
        boolean def_path_available = def_path_state.equals(Environment.MEDIA_MOUNTED)
                || def_path_state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
        boolean def_path_readonly = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);

        BufferedReader buf_reader = null;
        try {
            HashSet<String> paths = new HashSet<String>();
            int cur_display_number = 1;

            buf_reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;

            while ((line = buf_reader.readLine()) != null) {
                Env.log("getStorageList() - while().." + line);
                // Only lines containing vfat or /mnt are considered. Fields are split on spaces as
                // device, mount point, file system, then comma-separated options.
                if (line.contains("vfat") || line.contains("/mnt")) {
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    tokens.nextToken(); //device
                    String mount_point = tokens.nextToken(); //mount point
                    // The set keeps each mount point once, even when the table lists it several
                    // times.
                    if (paths.contains(mount_point)) {
                        continue;
                    }
                    tokens.nextToken(); //file system
                    List<String> flags = Arrays.asList(tokens.nextToken().split(",")); //flags
                    boolean readonly = flags.contains("ro");

                    if (mount_point.equals(def_path)) {
                        paths.add(def_path);
                        // The default path goes to index 0 with display number -1, which sets it
                        // apart from the numbered secondary volumes.
                        list.add(0, new StorageInfo(def_path, def_path_internal, readonly, -1));
                    } else if (line.contains("/dev/block/vold")) {
                        if (!line.contains("/mnt/secure")
                                && !line.contains("/mnt/asec")
                                && !line.contains("/mnt/obb")
                                && !line.contains("/dev/mapper")
                                && !line.contains("tmpfs")) {
                            paths.add(mount_point);
                            // Secondary volumes are numbered from 1 in table order. For example,
                            // the line "/dev/block/vold/179:1 /mnt/extSdCard vfat rw,..." yields
                            // path /mnt/extSdCard, writable, with number 1.
                            list.add(new StorageInfo(mount_point, false, readonly, cur_display_number++));
                        }
                    }
                }
            }

            // If the default path never appeared in the table but its state says mounted, it is
            // still prepended. Its read-only flag then comes from the storage state instead of
            // from mount options.
            if (!paths.contains(def_path) && def_path_available) {
                list.add(0, new StorageInfo(def_path, def_path_internal, def_path_readonly, -1));
            }
        } catch (FileNotFoundException e) {
            // Read errors are only printed, and whatever was collected so far is returned,
            // possibly an empty list.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally, so it is released on both a normal end and an
            // error.
            if (buf_reader != null) {
                try {
                    buf_reader.close();
                } catch (IOException ex) {
                }
            }
        }
        return list;
    }
}
