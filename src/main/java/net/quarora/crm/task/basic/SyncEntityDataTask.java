/*
 * Pulls entity data in repeated incremental rounds, starting from the entity-data versions already
 * stored. Each round sends args through the shared entity. The response listener either swaps in
 * the next version list or clears hasmoredata, and a non-success tag ends the loop early.
 * onPostExecute turns the final tag into isSuccess.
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

public class SyncEntityDataTask extends CrmBackgroundTask {


	private boolean isSuccess = false;

	/**
	 * Stays true while rounds keep producing versions; any timeout, error, or null or empty
	 * version list from handleJson clears it.
	 */
	boolean hasmoredata = true;

	/**
	 * Request payload for the current round, overwritten in full by each successful response.
	 */
	List<VersionTypeModel> args = new ArrayList<VersionTypeModel>();

	Map<String, String> versionargs = new HashMap<String, String>();

	BasicInCrementDataEntity entity = new BasicInCrementDataEntity();
	public SyncEntityDataTask(Context context) {
		super(context);
		versionargs.put("entitydata", "entitydata");
    }

	@Override
	protected String doInBackground(Object... params) {
		// The stored versions are read once, before the first request.
		args.addAll(VersionDALEx.get().getEntityDataVersion());

		String re = "";

		while (hasmoredata) {
			String json = entity.requestJson(args);
			re = entity.handleResponseWithOutCheckVersion(json, new BaseResponseEntity.OnResponseListener<BasicInCrementDataEntity>() {
				@Override
				public void onSuccess(String userRegAndLoginJson, BasicInCrementDataEntity entity) {
					// Example: if a round yields 3 versions, args is cleared and refilled with
					// those 3; if it yields none, hasmoredata drops and the while test fails next
					// time.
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
			// This check is needed as well as the flag, because a failed tag should end the loop
			// even when no listener cleared hasmoredata.
			if(!BaseResponseEntity.TAG_SUCCESS.equals(re)) {
				break;
			}
		}


		return re;
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		// The flag is false unless the result equals TAG_SUCCESS; a null result also gives false.
		isSuccess = (s != null && BaseResponseEntity.TAG_SUCCESS.equals(s));
	}

	@Override
	public void startTask(Context context, Object[] params) {

		this.context = context;
		// An empty array stands in for null params, so both execute paths get an array.
		if (params == null) {
			params = new Object[0];
		}
		// From Honeycomb on, the task runs on the shared parallel pool; older versions fall back
		// to execute.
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
