package net.quarora.crm.data.service;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.quarora.crm.util.WebViewJavascriptBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;

/**
 * The report page's calls to the app. "requestToken" gets the page an access token. "setFilters"
 * hands over the report's filter definition ({filter:[{filterextinfo:{ctrls:[...]}}]}, kept with
 * nested objects as LinkedHashMap and arrays as ArrayList) and stays open: the values the user
 * picks on the search page are sent back through it by setFilterCB.
 */
public class ReportJSService implements AbstractReportService {

	private Context context;
	private GetReportAccessTokenService tokenService;
	private Hashtable<String, Object> filters;
	private WebViewJavascriptBridge.CallBackJSHandler filterCallBack;

	public ReportJSService(Context context) {
		this.context = context;
		tokenService = new GetReportAccessTokenService(context);
	}

	@Override
	public ArrayList getHandlerNames() {
		ArrayList list = new ArrayList();
		list.add("requestToken");
		list.add("setFilters");
		return list;
	}

	@Override
	public void execute(String action, Hashtable params, WebViewJavascriptBridge.CallBackJSHandler callBack) {
		if ("requestToken".equals(action)) {
			tokenService.execute(action, params, callBack);
		} else if ("setFilters".equals(action)) {
			try {
				filters = new Hashtable<String, Object>(toMap(new JSONObject(new Gson().toJson(params))));
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			filterCallBack = callBack;
			context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_REPORT_FILTER));
		}
	}

	public Hashtable<String, Object> getFilters() {
		return filters;
	}

	/**
	 * 把选择的筛选值交给报表页面
	 */
	public void setFilterCB(Hashtable values) {
		if (filterCallBack != null) {
			filterCallBack.callBack(values, true);
		}
	}

	private static Map<String, Object> toMap(JSONObject json) throws JSONException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toJava(json.get(key)));
		}
		return map;
	}

	private static Object toJava(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		return value;
	}
}
