/*
 * Runs file downloads for the app through one shared manager. Each start, resume or retry builds a
 * DownloadThread for a DownloadBeanDALEx, registers it in tasks under the bean id and submits it
 * to a one-thread pool. Downloads therefore run one after another in submission order. The bean
 * stores a state code: 0 not started, 1 downloading, 2 paused, 3 done, 4 error. The manager writes
 * most transitions, while the thread's callbacks set done or error and drop the map entry. Every
 * change is announced through app-wide broadcasts built from the constants below.
 */
package net.quarora.crm.util.breakpointdownloader;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.data.service.RepositoryService;
import net.quarora.crm.task.SimpleTask;

public class DownloadManager {
    /**
     * Action of progress broadcasts, whose extras are the bean id and the percentage.
     */
    public static final String DOWNLOAD_PROGRESS_CHANGE = "DOWNLOAD_PROGRESS_CHANGE";
    /**
     * Generic action sent after each specific state broadcast, with no extras.
     */
    public static final String DOWNLOAD_STATE_CHANGE ="DOWNLOAD_STATE_CHANGE";
    //下载状态
    //没有开始下载
    public static final String DOWNLOAD_STATE_NOTSTART = "STATE_DOWNLOAD_NOTSTART";
    //下载中
    public static final String DOWNLOAD_STATE_ING = "DOWNLOAD_STATE_ING";
    //下载完毕
    public static final String DOWNLOAD_STATE_DONE = "DOWNLOAD_STATE_DONE";
    //下载暂停
    public static final String DOWNLOAD_STATE_PAUSE = "DOWNLOAD_STATE_PAUSE";
    //下载失败
    public static final String DOWNLOAD_STATE_ERROR = "DOWNLOAD_STATE_ERROR";


    private static DownloadManager instance;
    /**
     * Holds only submitted downloads that have not yet finished, failed, been stopped or been
     * cleared by saveInstance.
     */
    private Map<String, DownloadThread> tasks = new ConcurrentHashMap<>();
    /**
     * With one worker, a second task waits in the queue until the first run returns.
     */
    private ExecutorService fixedThreadPool = Executors.newFixedThreadPool(1);
    /**
     * Shared by the listeners of all downloads, so progress updates are throttled to one per 500
     * ms across every task together, not per task.
     */
    private long lastProgressChangeTime = System.currentTimeMillis();
    private DownloadManager(){


    }

    public static DownloadManager getInstance(){
        if(instance == null){
            instance = new DownloadManager();
        }
        return  instance;
    }

    public void addTask(DownloadBeanDALEx file) {
        // Only a bean in state 0 is started. The reset done length and start time are saved before
        // the thread is submitted, so a restore after an abnormal exit finds the bean in state 1.
        if (file != null && file.getDownloadstate() == 0) {
            file.setDownloadstate(1);
            file.setDoneLength(0);
            file.setStartTime(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
            file.saveOrUpdate();
            addDownloadThread(file);
            notifyStateChange(file.getBeanId(), 1);
        }
    }

    public void pauseTask(String id) {
        // The bean is read again by id. State 2 is stored by the thread itself when it sees the
        // pause flag after its next read.
        DownloadBeanDALEx fileentry = DownloadBeanDALEx.get().queryById(id);
        if (fileentry != null && fileentry.getDownloadstate() == 1) {
            removeDownloadThread(id, true);
            notifyStateChange(id, 2);
        }
    }

    public void resumeTask(DownloadBeanDALEx fileentry) {
        // A new thread is built, and it continues from the length of the partial file already on
        // disk.
        if (fileentry != null && fileentry.getDownloadstate() == 2) {
            addDownloadThread(fileentry);
            fileentry.setDownloadstate(1);
            fileentry.saveOrUpdate();
            notifyStateChange(fileentry.getBeanId(), 1);
        }
    }

    public void resumeTask(List<DownloadBeanDALEx> fileentries) {
        for (DownloadBeanDALEx fileentry : fileentries) {
            if (fileentry != null && fileentry.getDownloadstate() == 2) {
                addDownloadThread(fileentry);
                fileentry.setDownloadstate(1);
                fileentry.saveOrUpdate();
            }
        }
        // The bulk variant sends one state broadcast with an empty id rather than one per bean.
        notifyStateChange("", 1);
    }

    public void deleteTask(DownloadBeanDALEx fileentry) {
        // Any state other than 0 is stopped without pausing, reset to 0 and has its local file
        // removed. The broadcast is sent even when nothing changed.
        if (fileentry != null && fileentry.getDownloadstate() != 0) {
            removeDownloadThread(fileentry.getBeanId(), false);
            fileentry.setDownloadstate(0);
            fileentry.saveOrUpdate();
            CoreFileUtils.deleteFile(new File(fileentry.getAbsolutePath()));
        }
        notifyStateChange(fileentry.getBeanId(), 0);
    }

    public void deleteTask(List<DownloadBeanDALEx> fileentries) {
        for (DownloadBeanDALEx fileentry : fileentries) {
            if (fileentry != null && fileentry.getDownloadstate() != 0) {
                removeDownloadThread(fileentry.getBeanId(), false);
                fileentry.setDownloadstate(0);
                fileentry.saveOrUpdate();
                CoreFileUtils.deleteFile(new File(fileentry.getAbsolutePath()));
            }
        }
        notifyStateChange("", 0);
    }

    public void retryTask(DownloadBeanDALEx fileentry) {
        // Only a failed download is retried. Deleting the partial file makes the new thread start
        // at length zero and take the total length afresh.
        if (fileentry != null && fileentry.getDownloadstate() == 4) {
            removeDownloadThread(fileentry.getBeanId(), false);
            CoreFileUtils.deleteFile(new File(fileentry.getAbsolutePath()));
            fileentry.setDownloadstate(1);
            fileentry.setDoneLength(0);
            fileentry.setStartTime(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
            fileentry.saveOrUpdate();
            addDownloadThread(fileentry);
            notifyStateChange(fileentry.getBeanId(), 1);
        }
    }

    public void pauseAll() {
        // The concurrent map lets pauseTask remove entries during this loop. Only beans whose
        // stored state is 1 are paused.
        for (String key : tasks.keySet())
            pauseTask(key);
    }

    public List<String> getAllDownloadingId(){
        List<String> list = new ArrayList<>();
        for (String key : tasks.keySet()){
            list.add(key);
        }
        return list;
    }

    /**
     * Stops every thread without pausing, on a separate thread. Stored states stay at 1, so
     * restoreInstance can pick these downloads up later.
     */
    public void saveInstance() {
        new Thread() {
            @Override
            public void run() {
                synchronized (DownloadManager.this) {
                    for (String file_id : tasks.keySet())
                        tasks.get(file_id).stop(false);
                    tasks.clear();
                }
            }
        }.start();
    }

    public synchronized void restoreInstance() { // 恢复非正常退出的下载
        new SimpleTask() {
            @Override
            protected Object doInBackground(String... strings) {
                synchronized (DownloadManager.this) {
                    // Downloads still stored in state 1 were cut off without a pause or finish.
                    // They are resubmitted and continue from their partial files.
                    List<DownloadBeanDALEx> filelists = DownloadBeanDALEx.get().queryFilesByStates(new int[]{1});
                    for (DownloadBeanDALEx filelist : filelists) {
                        if (filelist.getDownloadstate() == 1)
                            addDownloadThread(filelist);
                    }
                }
                return "";
            }
        }.startTask();
    }

    private void addDownloadThread(final DownloadBeanDALEx bean) {
        DownloadThread task = new DownloadThread(bean, new DownloadThread.DownLoadStateListener() {
            int lastProgress = 0;

            @Override
            public void onProgress(String id, int progress) {

                // Updates arriving within 500 ms of the last one from any download are dropped, so
                // the saved and broadcast percentage can lag behind the file.
                if(System.currentTimeMillis() - lastProgressChangeTime < 500){
                    return;
                }
                lastProgressChangeTime = System.currentTimeMillis();

                this.lastProgress = progress;
                bean.setProgress(progress);
                bean.saveOrUpdate();
                notifyProgress(bean.getBeanId(), this.lastProgress);
            }

            @Override
            public void onFinish(DownloadBeanDALEx fileentry) {
                fileentry.setFinishTime(CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime()));
                // The completion is written back through RepositoryService before the bean is
                // saved as done.
                new RepositoryService().DownloadWriteBack(fileentry.getBeanId());
                recordFileState(fileentry, 3);
                tasks.remove(fileentry.getBeanId());
                notifyStateChange(fileentry.getBeanId(), 3);
            }

            @Override
            public void onError(DownloadBeanDALEx fileentry) {
                tasks.remove(fileentry.getBeanId());
                recordFileState(fileentry, 4);
                notifyStateChange(fileentry.getBeanId(), 4);
            }

            @Override
            public void onPause(DownloadBeanDALEx fileentry, int progress) {
                notifyProgress(fileentry.getBeanId(), progress);
            }
        });
        // The entry is put before execution, so a quick onFinish or onError finds and removes it
        // instead of leaving a stale one.
        tasks.put(bean.getBeanId(), task);
        fixedThreadPool.execute(task);
    }

    private void recordFileState(DownloadBeanDALEx fileentry, int state_flag) {
        fileentry.setDownloadstate(state_flag);
        fileentry.saveOrUpdate();
    }

    /**
     * host is passed to DownloadThread.stop as its pause flag: true makes the thread record a
     * pause, false just ends it.
     */
    private void removeDownloadThread(String id, boolean host) {
        if (tasks.get(id) != null) {
            tasks.get(id).stop(host);
            tasks.remove(id);
        }
    }

    /**
     * Flags 2 and 3 map to paused and done, and an unknown flag sends an intent with no action.
     * Each call sends two broadcasts.
     */
    private synchronized void notifyStateChange(String id, int flag) { // flag：0指未完成 1：下载中 4：出错
        Intent intent = new Intent();
        intent.putExtra("id", id);
        switch (flag) {
            case 0:
                intent.setAction(DOWNLOAD_STATE_NOTSTART);
                break;
            case 1:
                intent.setAction(DOWNLOAD_STATE_ING);
                break;
            case 2:
                intent.setAction(DOWNLOAD_STATE_PAUSE);
                break;
            case 3:
                intent.setAction(DOWNLOAD_STATE_DONE);
                break;
            case 4:
                intent.setAction(DOWNLOAD_STATE_ERROR);
                break;
            default:
                break;
        }
        CrmAppContext.getContext().sendBroadcast(intent);
        CrmAppContext.getContext().sendBroadcast(new Intent(DOWNLOAD_STATE_CHANGE));
    }

    private void notifyProgress(String id, int progress) {
        Intent intent = new Intent();
        intent.setAction(DOWNLOAD_PROGRESS_CHANGE);
        intent.putExtra("id", id);
        intent.putExtra("progress", progress);
        CrmAppContext.getContext().sendBroadcast(intent);
    }
}
