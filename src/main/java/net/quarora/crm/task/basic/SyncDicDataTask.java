/*
 * Pulls dictionary data incrementally, one request per round, until handleJson yields no further
 * versions. doInBackground seeds args with the stored dic-data versions. The listener on each
 * response then either replaces args with the next versions or clears hasmoredata. The last tag is
 * handed to onPostExecute to set isSuccess.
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

public class SyncDicDataTask extends CrmBackgroundTask {


	private boolean isSuccess = false;

	/**
	 * Cleared by the listener on a null or empty version list, a timeout or an error; this is how
	 * the loop normally ends.
	 */
	boolean hasmoredata = true;

	List<VersionTypeModel> args = new ArrayList<VersionTypeModel>();

	Map<String, String> versionargs = new HashMap<String, String>();

	BasicInCrementDataEntity entity = new BasicInCrementDataEntity();
	public SyncDicDataTask(Context context) {
		super(context);
		versionargs.put("dicdata", "dicdata");
	}

	@Override
	protected String doInBackground(Object... params) {
		// Added once before the loop; after that, only the listener changes the contents of args.
		args.addAll(VersionDALEx.get().getDicDataVersion());

		String re = "";

		while (hasmoredata) {

			String json = entity.requestJson(args);
			// With 4 stored versions the first request carries 4; if handleJson then returns 1,
			// args becomes exactly that 1 for the next round.
			re = entity.handleResponseWithOutCheckVersion(json, new BaseResponseEntity.OnResponseListener<BasicInCrementDataEntity>() {
				@Override
				public void onSuccess(String userRegAndLoginJson, BasicInCrementDataEntity entity) {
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
			// A failed tag breaks out at once, so the returned value is either the first
			// non-success tag or the success tag of the final round.
			if(!BaseResponseEntity.TAG_SUCCESS.equals(re)) {
				break;
			}
		}
		return re;
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		// Only an exact TAG_SUCCESS result sets the flag; null and every other tag leave it false.
		isSuccess = (s != null && BaseResponseEntity.TAG_SUCCESS.equals(s));
	}

	@Override
	public void startTask(Context context, Object[] params) {

		this.context = context;
		// A null params array is swapped for an empty one; from Honeycomb on, the task runs on
		// TaskManager's parallel pool instead of plain execute.
		if (params == null) {
			params = new Object[0];
		}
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
