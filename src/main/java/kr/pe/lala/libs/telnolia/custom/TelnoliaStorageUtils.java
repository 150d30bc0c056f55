/*
 * Extends the storage scan by making sure every found volume holds a prefixed Videos folder. It
 * exposes the first two volumes' folders as internal and external storage. refreshStorageStatus
 * must run before the getters, because they read storageList, which stays null until then.
 */
package kr.pe.lala.libs.telnolia.custom;

import android.content.Context;

import java.io.File;

import kr.pe.lala.libs.andutils.StorageUtils;

import util.Env;

public class TelnoliaStorageUtils extends StorageUtils {
    public TelnoliaStorageUtils(Context context) {
        super(context);
    }

    @Override
    public void refreshStorageStatus() {
        super.refreshStorageStatus();

        for (int i = 0; i < storageList.size(); i++) {
            // The directory is path/prefix/Videos/, and mkdirs also creates any missing parents.
            File file = new File(storageList.get(i).path + "/" + Env.getPREFIX(context) + "/Videos/");
            if (!file.exists())
                file.mkdirs();

            Env.log("storage path:" + file.getAbsolutePath());
        }
    }

    public String getInternalStoragePath() {
        // Index 0 counts as internal storage and index 1 as external, and a list with too few
        // entries gives null.
        return storageList.size() > 0 ? (storageList.get(0)).path + "/" + Env.getPREFIX(context) + "/Videos/" : null;
    }

    public String getExternalStoragePath() {
        return storageList.size() > 1 ? (storageList.get(1)).path + "/" + Env.getPREFIX(context) + "/Videos/" : null;
    }

    public File getInternalStorage() {
        String path = getInternalStoragePath();

        return path != null ? new File(path) : null;
    }

    public File getExternalStorage() {
        String path = getExternalStoragePath();

        return path != null ? new File(path) : null;
    }
}
