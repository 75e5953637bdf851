/*
 * Queues Runnables on a single-thread executor that is created lazily and records each one.
 * shutdown can then stop the executor and cancel any recorded FutureTask.
 */
package net.quarora.crm.task;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class JsTaskManager {
    private ExecutorService singleTaskPool = null;
    private ArrayList<Runnable> taskList = new ArrayList<>();

    public ExecutorService getSingleTaskPool() {
        if (singleTaskPool == null)
            singleTaskPool = Executors.newFixedThreadPool(1);
        return singleTaskPool;
    }


    public void submit(Runnable r) {
        getSingleTaskPool().submit(r);
        taskList.add(r);
    }

    /**
     * shutdownNow interrupts running work. Clearing the field lets a later submit start a new
     * executor.
     */
    public void shutdown() {
        if (null != singleTaskPool)
            singleTaskPool.shutdownNow();
        singleTaskPool = null;
        for (Runnable task : taskList) {
            if (task instanceof FutureTask) {
                FutureTask t = (FutureTask) task;
                t.cancel(true);
            }
        }
        taskList.clear();
    }
}
