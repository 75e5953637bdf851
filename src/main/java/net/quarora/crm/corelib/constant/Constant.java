package net.quarora.crm.corelib.constant;

import android.os.Environment;

/**
 * The app's folders on external storage. APP_PATH is the folder name relative to the storage
 * root (CrmAppContext builds its paths on it); the absolute paths below are set by setAppPath.
 */
public class Constant {

    public static final String APP_PATH = "quarora";

    public static String PATH;
    public static String IMAGEPATH;
    public static String VOICEPATH;
    public static String NOTICEPATH;
    public static String UPDATEPATH;

    static {
        setAppPath(null);
    }

    /**
     * Roots every path at external storage + APP_PATH. The app calls it once at start with its
     * package name; every package shares the one folder.
     */
    public static void setAppPath(String packageName) {
        PATH = Environment.getExternalStorageDirectory().toString() + "/" + APP_PATH;
        IMAGEPATH = PATH + "/image";
        VOICEPATH = PATH + "/voice";
        NOTICEPATH = PATH + "/notice";
        UPDATEPATH = PATH + "/update";
    }
}
