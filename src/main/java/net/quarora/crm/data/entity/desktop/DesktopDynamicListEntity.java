/*
 * Loads one page of desktop activity items filtered by data range, time range, entity and search
 * key. createArgs maps a filter map into the request body with a page size of 10. On success,
 * request walks the raw JSON beside the parsed list so that every item whose type is not 1 keeps
 * its tempdata object as a string. The constants list the codes for the two range kinds.
 */
package net.quarora.crm.data.entity.desktop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.customize.PageDynamicItem;
import net.quarora.crm.data.model.customize.PageDynamicList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesktopDynamicListEntity extends BaseResponseEntity {

	/**
	 * createArgs forwards TimeRangeType from filterMap unchanged, so these codes 1 to 12 are not
	 * checked here.
	 */
	public static final int TIMERANGE_TYPE_THISDAY = 1;  //今天
	public static final int TIMERANGE_TYPE_THISWEEK = 2;  //本周
	public static final int TIMERANGE_TYPE_THISMONTH = 3;  //本月
	public static final int TIMERANGE_TYPE_THISQUARTER = 4;  //本季度
	public static final int TIMERANGE_TYPE_THISYEAR = 5;  //今年
	public static final int TIMERANGE_TYPE_YESTERDAY = 6;  //昨天
	public static final int TIMERANGE_TYPE_LASTWEEK = 7;  //上周
	public static final int TIMERANGE_TYPE_LASTMONTH = 8;  //上月
	public static final int TIMERANGE_TYPE_LASTQUARTER = 9;  //上季度
	public static final int TIMERANGE_TYPE_LASTYEAR = 10;   //去年
	public static final int TIMERANGE_TYPE_APPOINTEDYEAR = 11;  //指定年
	public static final int TIMERANGE_TYPE_APPOINTEDRANGE = 12;  //指定时间段

	/**
	 * Likewise, DataRangeType is passed through unchecked against these codes 1 to 5.
	 */
	public static final int DATARANGETYPE_MINE = 1; //我的
	public static final int DATARANGETYPE_MINE_DEPARTMENT = 2; //我所在部门权限
	public static final int DATARANGETYPE_SUBORDINATE_DEPARTMENT = 3; //我的下属部门
	public static final int DATARANGETYPE_SPECIFY_DEPARTMENT = 4; //指定部门
	public static final int DATARANGETYPE_SPECIFY_EMPLOYEE = 5; //指定员工

	public PageDynamicList data;

	@Override
	protected String createArgs(Object... params) {
		Map<String, Object> filterMap = (Map<String, Object>) params[0];
		int pageIndex = (Integer) params[1];

		JSONObject jsonObject = new JSONObject();
		try {
			// With the Android org.json put, a null value removes the key. Filter entries missing
			// from the map are therefore simply absent from the body, not sent as null.
			jsonObject.put("DataRangeType", filterMap.get("DataRangeType"));
			jsonObject.put("DepartmetnId", filterMap.get("DepartmetnId"));
			jsonObject.put("TimeRangeType", filterMap.get("TimeRangeType"));
			jsonObject.put("SpecialYear", filterMap.get("SpecialYear"));
			jsonObject.put("StartTime", filterMap.get("StartTime"));
			jsonObject.put("EndTime", filterMap.get("EndTime"));
			jsonObject.put("MainEntityId", filterMap.get("MainEntityId"));
			jsonObject.put("SearchKey", filterMap.get("SearchKey"));
			jsonObject.put("RelatedEntityId", filterMap.get("RelatedEntityId"));
			jsonObject.put("PageSize", 10);
			jsonObject.put("PageIndex", pageIndex);

			// UserIds must be a String such as "3,5,8", which becomes [3,5,8]. A non-numeric part
			// such as " 5" throws NumberFormatException, which the JSONException catch does not
			// handle.
			if (filterMap.get("UserIds") != null) {
				String userIds = (String) filterMap.get("UserIds");
				String[] arr = userIds.split(",");
				JSONArray array = new JSONArray();
				for (String anArr : arr) {
					array.put(Integer.valueOf(anArr));
				}

				jsonObject.put("UserIds",array);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public String request(Map<String, Object> filterMap, int pageIndex) {
		return handleResponse(requestJson(filterMap, pageIndex), new OnResponseListener<DesktopDynamicListEntity>() {
			@Override
			public void onSuccess(String jsonstr, DesktopDynamicListEntity entity) {
				try {
					JSONObject jsonObject = new JSONObject(jsonstr);
					JSONObject dataJson = jsonObject.getJSONObject("data");
					//生成数据
					List<PageDynamicItem> datalist = entity.data.datalist;
					// The map indexes the parsed items by dynamicid so the raw JSON entries can
					// find their objects. With duplicate ids, the last one wins.
					Map<String,PageDynamicItem> temmap = new HashMap<>();
					for(PageDynamicItem pageDynamicItem:datalist){
						temmap.put(pageDynamicItem.getDynamicid(),pageDynamicItem);
					}
					JSONArray jsonArray = dataJson.getJSONArray("datalist");
					for(int i=0;i<jsonArray.length();i++){
						JSONObject object = jsonArray.getJSONObject(i);
						int dynamictype = object.getInt("dynamictype");
						String dynamicid = object.getString("dynamicid");
						// items of any type other than 1 carry their raw tempdata as a string
						if(dynamictype!=1){
							JSONObject temobj = object.getJSONObject("tempdata");
							// If the raw list holds an id missing from the parsed list, get
							// returns null and this throws NullPointerException. For
							// {dynamictype:2, dynamicid:"a", tempdata:{"x":1}}, item "a" receives
							// the string {"x":1}.
							temmap.get(dynamicid).setTempdata1(temobj.toString());
						}
					}

					// This is assigned only after every item is processed, so a JSONException such
					// as a missing tempdata leaves data at its previous value.
					DesktopDynamicListEntity.this.data = entity.data;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int statusCode, String desc) {

			}

			@Override
			public void onTimeout() {

			}
		});
	}

	@Override
	protected String makeUrl() {
		return "http://api.server.example:701/api/desktop/dynamiclist";
	}

}
