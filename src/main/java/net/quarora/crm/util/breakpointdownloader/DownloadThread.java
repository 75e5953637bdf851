/*
 * Downloads one bean's file over HTTP with resume support, reporting to a DownLoadStateListener.
 * The partial file's length is the resume offset: writing starts at its end, and the request asks
 * for the range from there. stop() sets flags that the read loop checks after each chunk. With
 * pause, the thread saves state 2 and calls onPause; without it, the loop just ends. Failures call
 * onError and delete the file, unless the stored state shows a pause.
 */
package net.quarora.crm.util.breakpointdownloader;

import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import net.quarora.crm.corelib.http.HttpUtilCore;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.util.HttpUtil;

public class DownloadThread implements Runnable {
    private static final String TAG = "DownloadThread";
    /**
     * Last computed percentage, or -1 when the server gave no content length.
     */
    private int progress;
    private DownloadBeanDALEx bean;
    private boolean running = true;
    private boolean pause = true;
    private DownLoadStateListener listener;

    /**
     * Callbacks run on the thread executing run().
     */
    public interface DownLoadStateListener {
        void onProgress(String id, int progress);

        void onFinish(DownloadBeanDALEx file);

        void onPause(DownloadBeanDALEx fileentry, int progress);

        void onError(DownloadBeanDALEx file);
    }

    public DownloadThread(DownloadBeanDALEx bean, DownLoadStateListener mListener) {
        this.listener = mListener;
        this.bean = bean;
    }

    /**
     * Called from another thread; the loop sees the flags only when its next read returns. Saving
     * the bean keeps the done length reached so far.
     */
    public void stop(boolean pause) {
        this.running = false;
        this.pause = pause;
        if (bean != null) {
            bean.saveOrUpdate();
        }
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        RandomAccessFile raf = null;
        String path = null;
        try {
            String xwname = bean.getXwname();
            // Keeps the part before the first dot, so report.v2.pdf gives report, and the stored
            // extension is appended as is. A name made only of dots splits to nothing and is kept
            // whole.
            String[] strings = xwname.split("\\.");
            String fileNameNoEx = xwname;
            if (strings != null && strings.length >= 1) {
                fileNameNoEx = strings[0];
            }
            path = bean.getPath() + "/" + fileNameNoEx + bean.getXwextension();
            File file = new File(bean.getPath());
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    listener.onError(bean);
                    return;
                }
            }
            //原始文件
            File origin_file = new File(path);
            // An existing file with stored progress 100 is reported finished without a request.
            if (origin_file.exists() && bean.getProgress() == 100) {
                listener.onFinish(bean);//通知下载完成
                return;
            }
            //下载路径
            String download_url = HttpUtil.getFileDownLoadUrl(bean.getXwurl());
            raf = new RandomAccessFile(path, "rw");
            //读取已下的长度
            long doneLength = raf.length();
            //定位遍历
            raf.seek(doneLength);
            //获得连接
            conn = HttpUtilCore.getHttpConnection(download_url);
            //断点位移设置

            if (bean.getLength() > 0) {
                // With 1000 bytes on disk and a stored length of 5000, this asks for
                // bytes=1000-5000.
                conn.setRequestProperty("RANGE", "bytes=" + doneLength + "-" + bean.getLength());
            } else {
                conn.setRequestProperty("RANGE", "bytes=" + doneLength + "-");
            }
            //取ETag
            if (TextUtils.isEmpty(bean.getETag())) {
                bean.setETag(conn.getHeaderField("ETag"));
            } else {
                conn.setRequestProperty("If-Range", bean.getETag());
            }

            //获得需要下载文件的总长度
            long totallength = conn.getContentLength();
            String filelength = conn.getHeaderField("filelength");
            InputStream ips;
            // The total is saved only when starting from zero. On a resume, a filelength header
            // equal to the bytes on disk means the file is already complete.
            if (doneLength == 0) {
                bean.setLength(totallength);
                bean.saveOrUpdate();
            } else {
                if (filelength.equals(doneLength + "")) {
                    listener.onProgress(bean.getBeanId(), 100);
                    listener.onFinish(bean);
                    conn.disconnect();
                    return;
                }
            }
            ips = conn.getInputStream();
            byte[] buffer = new byte[1024 * 300];
            int length = -1;
            // Starting percentage: 1000 of 5000 bytes gives 20, so a report is sent only after
            // progress grows by at least one point.
            int rate = bean.getLength() > 0 ? (int) (doneLength * 100 / bean.getLength()) : 0;
            while (((length = ips.read(buffer)) != -1)) {
                // A chunk read after stop is not written, and a resumed run requests it again from
                // the file length.
                if (!running) {
                    if (pause) {
                        bean.setDownloadstate(2);
                        bean.saveOrUpdate();
                        listener.onPause(bean, progress);
                        return;
                    } else
                        break;
                }

                raf.write(buffer, 0, length);
                doneLength += length;
                bean.setDoneLength(doneLength);
                // Bytes past the stored length end the loop, and the checks below then treat the
                // download as an error.
                if (bean.getLength() >= 0 && doneLength > bean.getLength()) {
                    break;
                }
                if (totallength == -1) {
                    progress = -1;
                } else {
                    progress = (int) (doneLength * 100 / bean.getLength());
                }
                if (progress - rate >= 1) {
                    listener.onProgress(bean.getBeanId(), progress);
                }
                rate = progress;
            }
            conn.disconnect();
            // When the total was never known, the bytes received by end of stream become the
            // length.
            if (length == -1 && bean.getLength() < 0) {
                bean.setLength(doneLength);
            }
            // A stream that ends short is an error, and a complete file with no stop is a finish.
            // A stop without pause that ends short matches no branch, so the stored state is left
            // as it was.
            if (length == -1 && bean.getDoneLength() != bean.getLength()) {
                throw new IllegalArgumentException("download stop and error happen, done length : " + bean.getDoneLength() + ", total length : " + bean.getLength());
            } else if (running && bean.getDoneLength() == bean.getLength()) {
                listener.onFinish(bean);
            } else if (bean.getDoneLength() > bean.getLength()) {
                throw new IllegalArgumentException("download paused and error happen, done length : " + bean.getDoneLength() + ", total length : " + bean.getLength());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The state is read again so a download paused meanwhile is not reported as failed and
            // keeps its partial file. Otherwise the file is deleted, so a retry starts over.
            DownloadBeanDALEx downloadBeanDALEx = (DownloadBeanDALEx) DownloadBeanDALEx.get().findById(bean.getBeanId());
            if (downloadBeanDALEx.getDownloadstate() != 2) {
                listener.onError(bean);
                //删除文件
                if (path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } finally {
            if (conn != null)
                conn.disconnect();
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


}
