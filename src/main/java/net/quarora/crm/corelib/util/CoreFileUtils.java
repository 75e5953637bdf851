package net.quarora.crm.corelib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Environment;
import android.text.TextUtils;
import android.os.StatFs;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class CoreFileUtils {

    /**
     * Free space on external storage, in MB, below which hasEnoughMemory is false.
     */
    private static final int MIN_FREE_MB = 10;

    public static boolean checkSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free space on external storage in MB.
     */
    public static int freeSpaceOnSd() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (int) (stat.getAvailableBytes() / (1024 * 1024));
    }

    public static boolean hasEnoughMemory() {
        return freeSpaceOnSd() >= MIN_FREE_MB;
    }

    public static void tipUnEnoughMemory(Context context) {
        Toast.makeText(context, "存储空间不足", Toast.LENGTH_SHORT).show();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * The extension with its dot, e.g. "a.b.PDF" gives ".PDF"; "" when there is none.
     */
    public static String getFileSuffixes(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * True for a non-empty name that stays inside its folder: no '/' or '\\', and not "." or "..".
     */
    public static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name) && !name.contains("/") && !name.contains("\\")
                && !name.equals(".") && !name.equals("..");
    }

    public static String getFileNameNoEx(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * The size in B, KB, MB or GB with at most two decimals, truncated, e.g. 1500 gives "1.46KB".
     */
    public static String getFormatDataSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(java.math.RoundingMode.DOWN);
        return df.format(value) + units[unit];
    }

    public static Uri getUriFromFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * An intent that opens the file in an app for its type.
     */
    public static Intent createFileIntent(Context context, String path) {
        File file = new File(path);
        String ext = getFileSuffixes(file.getName());
        String type = ext.length() > 1 ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1).toLowerCase()) : null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(getUriFromFile(context, file), type == null ? "*/*" : type);
        return intent;
    }

    public static void Copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * Copies the single asset file assetPath to target; both streams are closed, also on failure.
     */
    private static void copyAsset(Context context, String assetPath, File target) throws IOException {
        InputStream in = context.getAssets().open(assetPath);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                Copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Copies the asset folder (or file) assetPath into the folder destPath, keeping its layout.
     */
    public static void CopyAssets(Context context, String assetPath, String destPath) {
        try {
            String[] names = context.getAssets().list(assetPath);
            File dest = new File(destPath);
            dest.mkdirs();
            if (names == null || names.length == 0) {
                copyAsset(context, assetPath, new File(dest, new File(assetPath).getName()));
                return;
            }
            for (String name : names) {
                String child = assetPath + "/" + name;
                String[] sub = context.getAssets().list(child);
                if (sub != null && sub.length > 0) {
                    CopyAssets(context, child, new File(dest, name).getPath());
                } else {
                    copyAsset(context, child, new File(dest, name));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it; null when it cannot be read.
     */
    public static String readInputStream(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The text of the file, or null when it cannot be read.
     */
    public static String readFromFile(String path) {
        try {
            return readInputStream(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readFromAsset(Context context, String name) {
        try {
            return readInputStream(context.getAssets().open(name));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the text as UTF-8 to the file, replacing it and making its folder; false on failure.
     */
    public static boolean writeFile(String content, String path) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
