/*
 * getFPUriToPath first asks the provider for the display name. When there is none, or the query
 * fails, it uses "file_" plus the current time in milliseconds. It then streams the Uri's content
 * into a file of that name in the cache directory and returns its absolute path. Any failure in
 * the copy returns null.
 */
package net.quarora.crm.util.fileUtil;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A readable file for a FileProvider Uri (which hides the real path): the content is copied into
 * the app's cache under its display name.
 */
public class ProviderUtils {

    public static String getFPUriToPath(Context context, Uri uri) {
        String name = "file_" + System.currentTimeMillis();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                // Only the last path segment of the display name is kept, so "a/b.pdf" becomes
                // "b.pdf".
                name = new File(cursor.getString(0)).getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A cached file with the same name is overwritten by the copy.
        File file = new File(context.getCacheDir(), name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null. That gives null before the output file is opened,
            // so no file is created.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
