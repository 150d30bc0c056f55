package kr.pe.lala.libs.andutils;

/**
 * One storage root that StorageUtils found.
 */
public class StorageInfo {
    public final String path;

    public StorageInfo(String path, boolean internal, boolean readonly, int displayNumber) {
        this.path = path;
    }
}
