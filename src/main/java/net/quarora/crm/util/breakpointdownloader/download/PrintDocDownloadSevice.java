/*
 * Downloads a print document from the print service and saves it under CrmAppContext.PRINTPATH as
 * the file id followed by the file name. It returns BaseResponseEntity.TAG_SUCCESS, or a
 * user-facing failure message. A file that is already on disk is not downloaded again. The target
 * path must pass the isInsideDir check before anything is written. Any exception closes the
 * connection and the output file, and deletes the partly written file.
 */
package net.quarora.crm.util.breakpointdownloader.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import android.net.Uri;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.http.HttpUtilCore;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class PrintDocDownloadSevice {


    public interface DownLoadStateListener {
        void onSuccess(String result);

        void onError(String result);
    }

    public static String download(String fileid, String filename) {
        String fullfilename = CrmAppContext.PRINTPATH + "/" + fileid + filename;

        // 用于打印服务
        String urlstr = "http://printserver.example:701/api/PrintForm/exportfile?fileid="
                + fileid + "&fileName=" + Uri.encode(filename);

        RandomAccessFile outputStream = null;
        HttpURLConnection http = null;

        try {
            //如果目录无法创建，返回
            File baseDir = new File(CrmAppContext.PRINTPATH);
            // mkdirs is tried only when the directory does not exist, and its failure returns the
            // localized "produce file failed" text.
            if (!baseDir.exists() && !baseDir.mkdirs())
                return CrmAppContext.getContext().getString(R.string.alert_producefilefailed);

            //如果文件已经存在了，直接返回成功
            File file = new File(fullfilename);
            // A name such as "../x" resolves outside PRINTPATH, so it is rejected before any file
            // is created or any request is sent.
            if (!isInsideDir(new File(CrmAppContext.PRINTPATH + "/"), file))
                return "下载文件失败";
            if (file.exists())
                return BaseResponseEntity.TAG_SUCCESS;

            outputStream = new RandomAccessFile(fullfilename, "rw");

            // The file did not exist a moment ago, so its length is 0 and writing starts at the
            // beginning.
            outputStream.seek(outputStream.length());
            http = HttpUtilCore.getHttpConnection(urlstr);

            InputStream in = http.getInputStream();
            // The stream is copied in chunks of up to 300 KB until read returns -1.
            byte[] buffer = new byte[1024 * 300];
            int offset = 0;
            while ((offset = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, offset);
            }
            if (http != null) {
                http.disconnect();
                http = null;
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return BaseResponseEntity.TAG_SUCCESS;

        } catch (Exception e) {
            e.printStackTrace();
            if (http != null) {
                http.disconnect();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // The delete runs only once the output file has been opened, so a failure before
                // that leaves no file on disk.
                new File(fullfilename).delete();
            }
        }
        return "下载文件失败";
    }

    /**
     * Canonical paths resolve ".." and links, and the trailing separator stops a sibling such as
     * "/data/print2" from passing as inside "/data/print".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
