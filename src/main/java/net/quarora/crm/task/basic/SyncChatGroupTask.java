/*
 * Runs a single chat group list request in the background and records whether its result tag was
 * TAG_SUCCESS. doInBackground returns the request's tag, onPostExecute turns it into the isSuccess
 * flag, and startTask picks the executor.
 */
package net.quarora.crm.task.basic;

import android.content.Context;
import android.os.Build;

import net.quarora.crm.data.entity.chatgroup.ChatGroupListEntity;
import net.quarora.crm.task.CrmBackgroundTask;
import net.quarora.crm.task.TaskManager;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class SyncChatGroupTask extends CrmBackgroundTask {

	/**
	 * @param context 请求发出的上下文
	 */
	public SyncChatGroupTask(Context context) {
		super(context);
	}

	private boolean isSuccess = false;
	private String reason = "";

	@Override
	protected String doInBackground(Object... params) {
		String re = "";

		ChatGroupListEntity entity = new ChatGroupListEntity();
		// The tag returned by request is passed through unchanged as the task's result.
		re = entity.request(5, "", "");

		return re;
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		// isSuccess stays false until this runs; a null result counts as failure.
		if (s != null && BaseResponseEntity.TAG_SUCCESS.equals(s)) {
			setSuccess(true);
		} else {
			setSuccess(false);
		}
	}

	@Override
	public void startTask(Context context, Object... params) {

		this.context = context;
		// A null params array is replaced with an empty one so that both execute paths receive an
		// array.
		if (params == null) {
			params = new Object[0];
		}
		// From Honeycomb on, the task runs on the shared parallel pool from TaskManager; on older
		// versions it uses plain execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(),
					params);
		} else {
			execute(params);
		}

	}

	@Override
	public void reStart(Context context, Object[] params) {

	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean success) {
		isSuccess = success;
	}
}
