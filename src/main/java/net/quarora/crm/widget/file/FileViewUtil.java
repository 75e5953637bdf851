/*
 * Opens files with ACTION_VIEW intents. A PDF goes to a viewer as a remote address built from its
 * file id. Any other attachment is downloaded on a background task into the app's external
 * "download" folder, then opened from disk. Every launch passes through start, which shows a short
 * toast instead of throwing when no app can open the file.
 */
package net.quarora.crm.widget.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.http.HttpUtilCore;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.HttpUtil;

/**
 * Opens attachments: a PDF straight from the file service, any other file after downloading it,
 * and a local file with the app the system offers for its type.
 */
public class FileViewUtil {

    public static FileViewUtil create() {
        return new FileViewUtil();
    }

    /** Hands the PDF's read address to the system PDF viewer. */
    public void ViewPdf(String fileid) {
        Context context = CrmAppContext.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("http://files.example:701/api/fileservice/read?fileid=" + fileid), "application/pdf");
        // The application context is not an activity, and starting an activity from it requires a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    /** Downloads the file (once; a file already there is reused) and then opens it. */
    public void downLoadFile(final String fileid, final String filename, final BasicSherlockActivity activity) {
        // Prefixing the id keeps same-named attachments apart, and getName() drops any folder
        // part: id 7 with "docs/a.pdf" gives "7_a.pdf".
        final File file = new File(activity.getExternalFilesDir("download"), fileid + "_" + new File(filename).getName());
        new SimpleDialogTask(activity) {
            @Override
            public Object onAsync() {
                // The final name is only created by the rename below, so an existing file is a
                // complete copy and is opened without downloading.
                if (file.exists()) return file.getPath();
                // Bytes are written to a ".part" sibling first; only a completed copy is renamed
                // to the final name.
                File part = new File(file.getPath() + ".part");
                HttpURLConnection http = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    file.getParentFile().mkdirs();
                    http = HttpUtilCore.getHttpConnection(HttpUtil.getFileDownLoadUrl(fileid));
                    in = http.getInputStream();
                    out = new FileOutputStream(part);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                    out.close();
                    in.close();
                    http.disconnect();
                    // A failed rename returns null, which leads to the failure toast.
                    return part.renameTo(file) ? file.getPath() : null;
                } catch (Exception e) {
                    e.printStackTrace();
                    try { if (out != null) out.close(); } catch (Exception ignored) { }
                    try { if (in != null) in.close(); } catch (Exception ignored) { }
                    if (http != null) http.disconnect();
                    // Any error deletes the partial file, so a later attempt starts over and never
                    // takes it for a finished download.
                    part.delete();
                    return null;
                }
            }

            @Override
            public void onResult(Object path) {
                // path is what onAsync returned: the saved file's path, or null on failure.
                if (path == null) {
                    Toast.makeText(activity, "Download failed", Toast.LENGTH_SHORT).show();
                } else {
                    startLocalFile(activity, (String) path);
                }
            }
        }.startTask();
    }

    public void startLocalFile(Activity activity, String path) {
        File file = new File(path);
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(CoreFileUtils.getUriFromFile(activity, file), type == null ? "*/*" : type);
        // Gives the receiving app read access to the URI built above.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, intent);
    }

    private void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // no viewer app
            Toast.makeText(context, "No app can open this file", Toast.LENGTH_SHORT).show();
        }
    }
}
