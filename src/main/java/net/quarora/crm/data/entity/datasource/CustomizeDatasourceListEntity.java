/*
 * Queries a dynamic data source page by page and describes its display configuration. createArgs
 * turns a source id, keyword, page index and optional filter JSON into one request body with a
 * fixed page size. ConfigModel holds comma-separated field keys, fonts and colors and splits them
 * into lists on demand.
 */
package net.quarora.crm.data.entity.datasource;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeDatasourceListEntity extends BaseResponseEntity {

	public TempData data;

	@Override
	protected String createArgs(Object... params) {
		String datasourceid = (String) params[0];
		String keyword = (String) params[1];
		// A null here throws NullPointerException when unboxed to int.
		int pageIndex = (Integer)params[2];
		String queryData = (String) params[3];

		JSONArray queryDataArray = new JSONArray();
		// A null or empty queryData, or one that fails to parse, leaves the array empty. A valid
		// object is sent as the only element, with islike forced to 0.
		if(!TextUtils.isEmpty(queryData)){
			try {
				JSONObject jsonObject = new JSONObject(queryData);
				jsonObject.put("islike",0);
				queryDataArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sourceId", datasourceid);
			jsonObject.put("keyword", keyword);
			jsonObject.put("pageIndex",pageIndex);
			// The page size is fixed, so page 2 means items 21 to 40.
			jsonObject.put("pageSize",20);
			jsonObject.put("queryData",queryDataArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public String request(String datasourceid,int pageIndex) {
		// The keyword and filter are always empty here, so queryData goes out as an empty array.
		// The requestJson result is returned as is, without handleResponse.
		return requestJson(datasourceid, "",pageIndex,"");
	}

	@Override
	protected String makeUrl() {
		return "http://api.server.example:701/api/DataSource/querydynamicdatasrc";
	}

	public class TempData {
		public List<ConfigModel> dsconfig;
	}

	public static class ConfigModel implements Serializable {
		private List<String> fieldkeyList;
		private List<String> fontList;
		private List<String> colorList;
		public String fieldkeys;
		public String fonts;
		public String colors;
		public int viewstyleid;
		public String datasrcid;

		public ConfigModel(int viewstyleid, String fieldkeys, String fonts, String colors) {
			this.viewstyleid = viewstyleid;
			this.fieldkeys = fieldkeys;
			this.fonts = fonts;
			this.colors = colors;
		}

		public List<String> getFieldkeyList() {
			// The list is rebuilt on every call, and the field only caches the last split. For
			// example "name,phone" gives [name, phone]. Arrays.asList returns a fixed-size list,
			// so add or remove throws. A null fieldkeys throws NullPointerException.
			fieldkeyList = Arrays.asList(fieldkeys.split(","));
			return fieldkeyList;
		}

		public List<String> getFontList() {
			fontList = Arrays.asList(fonts.split(","));
			return fontList;
		}

		public List<String> getColorList() {
			colorList = Arrays.asList(colors.split(","));
			return colorList;
		}
	}




}
