package net.quarora.crm.task;

import android.os.AsyncTask;

import com.quarora.widgetlib.QuaroraBasicActivity;
import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;
import com.quarora.widgetlib.common.sweet.OnLoadingCallbackListener;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

import net.quarora.crm.R;

/**
 * Runs onAsync on the parallel pool while the activity shows its waiting dialog, then hands the
 * result to onResult on the UI thread. After onResult the dialog closes, unless onResult asked
 * for something else: setDismissCallback turns it into a message (with an action on confirm),
 * setLoadingCallback into a question, setOnNextLoadingListener keeps it open for a next task.
 */
public abstract class SimpleDialogTask<Result> extends AsyncTask<String, Integer, Result> {

	public interface OnNextLoadingListener {
		void onNextLoading();
	}

	protected QuaroraBasicActivity activity;
	private boolean dialogHandled;

	public SimpleDialogTask(QuaroraBasicActivity activity) {
		this.activity = activity;
	}

	public abstract Result onAsync();

	public abstract void onResult(Result result);

	public void startTask() {
		startTask(activity.getString(R.string.alert_loaddatanow));
	}

	public void startTask(String loadingText) {
		activity.loading(loadingText);
		executeOnExecutor(TaskManager.getInstance().getParallelTaskPool());
	}

	@Override
	protected Result doInBackground(String... params) {
		return onAsync();
	}

	@Override
	protected void onPostExecute(Result result) {
		dialogHandled = false;
		onResult(result);
		if (!dialogHandled) {
			activity.dismissLoading();
		}
	}

	@Override
	protected void onCancelled() {
		activity.dismissLoading();
	}

	/**
	 * The waiting dialog becomes this message; confirming it runs the listener's onCallback.
	 */
	public void setDismissCallback(OnDismissCallbackListener listener) {
		dialogHandled = true;
		activity.dismissLoading(listener);
	}

	public void setDismissCallback(String msg) {
		setDismissCallback(msg, SweetAlertDialog.NORMAL_TYPE);
	}

	/**
	 * alertType is a SweetAlertDialog type, e.g. ERROR_TYPE (1) or SUCCESS_TYPE (2).
	 */
	public void setDismissCallback(String msg, int alertType) {
		setDismissCallback(new OnDismissCallbackListener(msg, alertType));
	}

	/**
	 * Closes the waiting dialog now, e.g. before onResult opens another screen.
	 */
	public void dismissLoadingQuick() {
		dialogHandled = true;
		activity.dismissLoading();
	}

	/**
	 * The waiting dialog becomes this question; confirming runs onCallback, cancel only closes.
	 */
	public void setLoadingCallback(OnLoadingCallbackListener listener) {
		dialogHandled = true;
		activity.dismissLoading(listener);
	}

	/**
	 * The waiting dialog stays open and the listener starts the next step, which takes it over.
	 */
	public void setOnNextLoadingListener(OnNextLoadingListener listener) {
		dialogHandled = true;
		listener.onNextLoading();
	}
}
