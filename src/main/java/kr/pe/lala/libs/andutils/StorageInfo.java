package kr.pe.lala.libs.andutils;

/**
 * One storage root that StorageUtils found.
 */
public class StorageInfo {
    public final String path;
    public final boolean internal;
    public final boolean readonly;
    public final int displayNumber;

    public StorageInfo(String path, boolean internal, boolean readonly, int displayNumber) {
        this.path = path;
        this.internal = internal;
        this.readonly = readonly;
        this.displayNumber = displayNumber;
    }
}
