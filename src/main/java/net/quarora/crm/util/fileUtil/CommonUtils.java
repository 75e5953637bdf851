/*
 * Turns a picked Uri into a file-system path. getRealPathFromUri first checks for a document Uri
 * and dispatches on its authority. External storage builds the path from the document id, while
 * downloads and media map the id to a provider row. A file Uri gives its path directly, and any
 * other Uri falls back to its _data column. All provider lookups go through queryData, which logs
 * errors and returns null instead of throwing.
 */
package net.quarora.crm.util.fileUtil;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a content Uri, for picked files.
 */
public class CommonUtils {

    /**
     * The _data column of the Uri, or null.
     */
    public static String getFilePathFromContentUri(Uri uri, ContentResolver contentResolver) {
        return queryData(contentResolver, uri, null, null);
    }

    /**
     * The path of a document Uri (external storage, downloads or media) or of a plain content or
     * file Uri, or null.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // The id is split on ':', so "primary:DCIM/a.jpg" gives ["primary", "DCIM/a.jpg"].
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Only the primary volume is resolved, to the external storage directory plus
                // "/DCIM/a.jpg" in that example. Any other volume gives null.
                return "primary".equalsIgnoreCase(split[0]) && split.length > 1
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id carries the path after its 4-character prefix: "raw:/storage/x.pdf"
                // gives "/storage/x.pdf".
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                // Otherwise the id is parsed as a row id and appended to the public downloads Uri.
                // A non-numeric id throws NumberFormatException, because this call sits outside
                // queryData's catch.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return queryData(resolver, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority)) {
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    // Any other media type is looked up in the general external files table.
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                // The part after the colon is the row _id, so "image:42" selects _id=42 in the
                // images table.
                return queryData(resolver, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return queryData(resolver, uri, null, null);
    }

    private static String queryData(ContentResolver resolver, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex gives -1 when the provider has no _data column, and that is
                // reported as null.
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
