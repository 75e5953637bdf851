/*
 * Fetches message data in successive incremental requests, beginning with the msg-data versions
 * stored locally. The shared entity sends args each round. The listener hands handleJson's result
 * back into args, or stops the loop through hasmoredata. A non-success tag breaks out as well, and
 * onPostExecute maps the final tag to isSuccess.
 */
package net.quarora.crm.task.basic;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.dalex.basedata.VersionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.basicdata.BasicInCrementDataEntity;
import net.quarora.crm.data.model.VersionTypeModel;
import net.quarora.crm.task.CrmBackgroundTask;
import net.quarora.crm.task.TaskManager;

public class SyncMsgDataTask extends CrmBackgroundTask {


	private boolean isSuccess = false;

	/**
	 * Set false on timeout, on error, or when handleJson returns no versions; while it stays true,
	 * another request is sent.
	 */
	boolean hasmoredata = true;

	/**
	 * Current request versions, fully replaced after every successful round.
	 */
	List<VersionTypeModel> args = new ArrayList<VersionTypeModel>();

	Map<String, String> versionargs = new HashMap<String, String>();

	BasicInCrementDataEntity entity = new BasicInCrementDataEntity();
	public SyncMsgDataTask(Context context) {
		super(context);
		versionargs.put("msgdata", "msgdata");
    }

	@Override
	protected String doInBackground(Object... params) {
		// Local versions are loaded once, before the loop starts.
		args.addAll(VersionDALEx.get().getMsgDataVersion());

		String re = "";

		while (hasmoredata) {

			String json = entity.requestJson(args);
			re = entity.handleResponseWithOutCheckVersion(json, new BaseResponseEntity.OnResponseListener<BasicInCrementDataEntity>() {
				@Override
				public void onSuccess(String userRegAndLoginJson, BasicInCrementDataEntity entity) {
					// Example: a response producing 2 versions makes the next request send only
					// those 2; a null or empty result ends the loop.
					List<VersionTypeModel> newArgs = entity.handleJson(userRegAndLoginJson, entity, versionargs);
					if (newArgs != null && newArgs.size() != 0) {
						args.clear();
						args.addAll(newArgs);
					} else {
						hasmoredata = false;
                    }
						}

				@Override
				public void onTimeout() {
					hasmoredata = false;
				}

				@Override
				public void onError(int statusCode, String notice) {
					hasmoredata = false;
				}
			});
			// Without this break, a failed tag would still loop whenever no listener had cleared
			// hasmoredata.
			if(!BaseResponseEntity.TAG_SUCCESS.equals(re)) {
				break;
			}
		}

		return re;
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		// isSuccess is true only for an exact TAG_SUCCESS result, and false for null.
		isSuccess = (s != null && BaseResponseEntity.TAG_SUCCESS.equals(s));
	}

	@Override
	public void startTask(Context context, Object[] params) {

		this.context = context;
		// Null params become an empty array before either execute call.
		if (params == null) {
			params = new Object[0];
		}
		// From Honeycomb on, the task is executed on the shared parallel pool; otherwise plain
		// execute is used.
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

	public boolean isSuccess() {
		return isSuccess;
	}

}
