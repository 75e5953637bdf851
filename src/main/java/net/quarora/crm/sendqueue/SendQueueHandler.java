/*
 * Runs one shared send queue for the whole process. start launches a loop thread that reloads the
 * waiting and failed records from the database, then takes models one by one and hands them to a
 * single-thread executor, so sends run one at a time. QueueTask moves each model through Sending
 * to Success or Failed and broadcasts a refresh at both points. stop ends the loop, resets the
 * records still marked as sending in the database and empties the queue.
 */
package net.quarora.crm.sendqueue;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.data.dalex.SendQueueDALEx;
import net.quarora.crm.receiver.BroadcastConstants;

public class SendQueueHandler {

	private static SendQueueHandler instance;
	
	private ExecutorService pool;
	private BlockingQueue<ISendQueueModel> queue;
	
	private volatile boolean running = false;
	
	private Thread loopThread;
	
	public SendQueueHandler() {
		pool = Executors.newSingleThreadExecutor();
		queue = new LinkedBlockingQueue<ISendQueueModel>();
	}
	
	/**
	 * Creates the shared instance on first use; the method is synchronized so two threads cannot
	 * each create one.
	 */
	public static synchronized SendQueueHandler get() {
		if(instance == null) {
			instance = new SendQueueHandler();
		}
		return instance;
	}
	
	/**
	 * With no network the handler is stopped instead of started. A second call while it is running
	 * returns early, so only one loop thread exists at a time.
	 */
	public synchronized void start(Context context) {
        if (!CoreCommonUtil.isNetworkAvailable(context)) {
            stop();
            return;
        }
		if(running) {
			System.out.println("已经在跑了。直接return");
			return;
		}
		running = true;
        loopThread = new Thread(new Runnable() {
            @Override
            public void run() {
                initQueue();
                while(running) {
                    try {
                        ISendQueueModel model = queue.take();
                        System.out.println("--------- 拿到一个发送对象 ---------");
                        pool.execute(new QueueTask(model));
                        // Pauses briefly between hand-offs; an interrupt from stop ends the loop
                        // through the catch block.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        loopThread.start();
	}
	
	/**
	 * Clearing first means the queue then holds only what the database reports as waiting,
	 * followed by what it reports as failed.
	 */
	private synchronized void initQueue() {
		queue.clear();
		queue.addAll(SendQueueDALEx.get().queryWaiting());
		queue.addAll(SendQueueDALEx.get().queryFailed());
	}
	
	/**
	 * Adds the model, then calls start, which returns early if the loop is already running.
	 */
	public synchronized void add(Context context, ISendQueueModel model) {
		queue.add(model);
		start(context);
	}
	
	public synchronized void setPrority(ISendQueueModel model) {
	}
	
	/**
	 * The interrupt wakes the loop thread if it is blocked in take, so it exits.
	 */
	public synchronized void stop() {
		running = false;
		if (loopThread != null) {
			loopThread.interrupt();
			loopThread = null;
		}
        // 修改数据库中状态为sending状态的item
        SendQueueDALEx.get().updateSendingStatus();
		queue.clear();
	}
	
	class QueueTask implements Runnable {
		
		ISendQueueModel model;
		
		public QueueTask(ISendQueueModel _model) {
			model = _model;
		}

		@Override
		public void run() {
			model.changeStatus(ISendQueueModel.Status.Sending);
			CrmAppContext.getContext().sendBroadcast(new Intent(BroadcastConstants.REFRESH_SENDQUEUE));
			if(model.sendMessage()) {
				model.changeStatus(ISendQueueModel.Status.Success);
			} else {
				model.changeStatus(ISendQueueModel.Status.Failed);
			}
			CrmAppContext.getContext().sendBroadcast(new Intent(BroadcastConstants.REFRESH_SENDQUEUE));
		}
	}
}
