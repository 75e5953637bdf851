package net.quarora.crm.task;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quarora.crm.sendqueue.SendQueueHandler;

/**
 * Pools the app's tasks run on: a one-thread pool for work that must run in order (login) and a
 * parallel pool for everything else. clear() shuts both down on logout; the next request builds
 * them again.
 */
public class TaskManager {

	private static TaskManager instance;

	private ExecutorService singleTaskPool;
	private ExecutorService parallelTaskPool;

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	public synchronized ExecutorService getSingleTaskPool() {
		if (singleTaskPool == null) {
			singleTaskPool = Executors.newSingleThreadExecutor();
		}
		return singleTaskPool;
	}

	public synchronized ExecutorService getParallelTaskPool() {
		if (parallelTaskPool == null) {
			parallelTaskPool = Executors.newCachedThreadPool();
		}
		return parallelTaskPool;
	}

	/**
	 * 启动应用任务：发送队列（未发送和发送失败的记录重新发送）
	 */
	public void startAppTask(Context context) {
		SendQueueHandler.get().start(context);
	}

	public synchronized void clear() {
		if (singleTaskPool != null) {
			singleTaskPool.shutdownNow();
			singleTaskPool = null;
		}
		if (parallelTaskPool != null) {
			parallelTaskPool.shutdownNow();
			parallelTaskPool = null;
		}
	}
}
