/*
 * Fetches basic data incrementally in the background, after first seeding the region table from a
 * bundled JSON file when that table is empty. doInBackground seeds the regions, loads the stored
 * basic-data versions into args, and then sends one request per round through the shared entity.
 * Between rounds the anonymous listener rewrites args and hasmoredata. The final response tag goes
 * to onPostExecute, which sets isSuccess for callers to read.
 */
package net.quarora.crm.task.basic;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.data.dalex.basedata.EntityRegionDALEx;
import net.quarora.crm.data.dalex.basedata.VersionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.basicdata.BasicInCrementDataEntity;
import net.quarora.crm.data.entity.basicdata.RegionListEntity;
import net.quarora.crm.data.model.VersionTypeModel;
import net.quarora.crm.task.CrmBackgroundTask;
import net.quarora.crm.task.TaskManager;

public class SyncBasicDataTask extends CrmBackgroundTask {


	private boolean isSuccess = false;

	/**
	 * Loop flag for doInBackground, cleared by the listener when handleJson returns a null or
	 * empty version list, or on timeout or error.
	 */
	boolean hasmoredata = true;

	/**
	 * Versions sent with each request; after each round they are replaced wholesale by the
	 * versions returned from that round.
	 */
	List<VersionTypeModel> args = new ArrayList<VersionTypeModel>();

	Map<String, String> versionargs = new HashMap<String, String>();

	BasicInCrementDataEntity entity = new BasicInCrementDataEntity();
	public SyncBasicDataTask(Context context) {
		super(context);

		versionargs.put("basicdata", "basicdata");
	}

	@Override
	protected String doInBackground(Object... params) {
		String re = "";

		// Seeding runs only when no region rows exist, and its return value is discarded, so it
		// never changes the tag this method returns.
		if(EntityRegionDALEx.get().queryAll().size() == 0) {
			// Holds raw JSON text; inside this block it hides the entity field of the same name.
			String entity = CoreCommonUtil.loadJsonFile(context, "EntityRegion.json");
			(new RegionListEntity()).handleResponseWithOutCheckVersion(entity, new BaseResponseEntity.OnResponseListener<RegionListEntity>() {
				@Override
				public void onSuccess(String responsestring, RegionListEntity entity) {
					if(entity.data.region != null && entity.data.region.size() > 0) {
						EntityRegionDALEx.get().saveOrUpdateQuick(entity.data.region);
						// The old RegionSync version row is deleted before the new one is saved,
						// so it is replaced rather than kept alongside; nothing is written when
						// the file yields no regions.
						VersionDALEx vm = VersionDALEx.get().queryBySynckey(VersionDALEx.RegionSync);
						if(vm != null) {
							VersionDALEx.get().deleteById(vm.getVersionid());
						}
						VersionDALEx.get().saveOrUpdateQuick(entity.data.version);
					}
				}

				@Override
				public void onTimeout() {

				}

				@Override
				public void onError(int statusCode, String notice) {

				}
			});
		}

		args.addAll(VersionDALEx.get().getBasicDataVersion());


		while (hasmoredata) {


			// Example: args starts with 3 stored versions; a round that returns 2 versions makes
			// the next request carry only those 2, and a round that returns none ends the loop
			// with re still TAG_SUCCESS.
			String json = entity.requestJson(args);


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

			// A non-success tag stops the loop even while hasmoredata is still true, and that tag
			// becomes the result.
			if(!BaseResponseEntity.TAG_SUCCESS.equals(re)) {
				break;
			}
		}
		return re;
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		// A null result or any other tag leaves isSuccess false.
		isSuccess = (s != null && BaseResponseEntity.TAG_SUCCESS.equals(s));
	}

	@Override
	public void startTask(Context context, Object[] params) {

		this.context = context;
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
