/*
 * Keeps the region table in step with the server using one version key. createArgs sends
 * {"VersionKey":{RegionSync: version}} with the version passed to request. On success the returned
 * regions are saved, and the stored region version record is replaced by the returned version
 * records.
 */
package net.quarora.crm.data.entity.basicdata;

import java.util.List;

import net.quarora.crm.data.dalex.basedata.EntityRegionDALEx;
import net.quarora.crm.data.dalex.basedata.VersionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionListEntity extends BaseResponseEntity{
    public Temp data;
	@Override
	protected String createArgs(Object... args) {
		// The caller supplies the version to send; it is not read from the version table here.
		int version = (int) args[0];
		JSONObject object = new JSONObject();
		try {
			JSONObject ver = new JSONObject();
			ver.put(VersionDALEx.RegionSync,version);
			object.put("VersionKey", ver);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return object.toString();
	}
	public String request(int version){
		return handleResponseWithOutCheckVersion(requestJson(version), new OnResponseListener<RegionListEntity>() {
			@Override
			public void onSuccess(String url, RegionListEntity entity) {
				if(entity.data.region!=null&&entity.data.region.size()>0){
					EntityRegionDALEx.get().saveOrUpdate(entity.data.region);
					// The existing region version record is deleted by its id before the new
					// records are saved, so a returned record with a different id cannot leave the
					// old one behind.
					VersionDALEx temp = VersionDALEx.get().queryBySynckey(VersionDALEx.RegionSync);
					if (temp != null) {
						VersionDALEx.get().deleteById(temp.getVersionid());
					}
					VersionDALEx.get().saveOrUpdate(entity.data.version);
				}
			}

			@Override
			public void onError(int errorCode, String url) {

			}

			@Override
			public void onTimeout() {

			}
		});
	}
    public class Temp{
		public List<EntityRegionDALEx> region;
		public List<VersionDALEx> version;
	}


	@Override
	protected String makeUrl() {
		return "http://crm.example:701/api/basicdata/syncbasic";
	}
}
