/*
 * Calls a service whose path comes from a function button. request builds serviceUrl from the
 * button's route path, then sends a body holding the record id in a one-element recids array plus
 * each extradata entry. makeUrl returns serviceUrl, so either request or setServiceUrl must assign
 * it before a request is built.
 */
package net.quarora.crm.data.entity.customize;

import java.util.Map;
import java.util.Set;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.customize.CustomizeFunctionButtonModel;
import net.quarora.crm.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用 routepath 服务
 */
public class CustomizeCallServiceEntity extends BaseResponseEntity {

	/**
	 * Read by makeUrl; null until request or setServiceUrl assigns it.
	 */
	private String serviceUrl;
	
	@Override
	protected String makeUrl() {
		return serviceUrl;
	}

	@Override
	protected String createArgs(Object... args) {
		String recid = (String) args[0];//记录 recId
		Map<String, String> extradataMap = (Map<String, String>)args[1];//按钮 extradata
		
		JSONObject obj = new JSONObject();
		try {
			JSONArray recArr = new JSONArray();
			recArr.put(recid);
			obj.put("recids", recArr);
			
			if(extradataMap != null && extradataMap.size() > 0){
				Set<String> keySet = extradataMap.keySet();
				for (String key : keySet) {
					String value = extradataMap.get(key);
					// JSON-array and JSON-object text is nested as such, and anything else stays a
					// string. For example, "[1,2]" becomes an array, "{\"k\":1}" an object and
					// "abc" the string "abc". An extradata key named recids replaces the record
					// array.
					if (JsonUtil.isJsonArray(value)) {
						JSONArray valueJson = new JSONArray(value);
						if (valueJson != null){
							obj.put(key,valueJson);
						}
					} else if (JsonUtil.isJsonObject(value)) {
						JSONObject valueJson = new JSONObject(value);
						if (valueJson != null){
							obj.put(key, valueJson);
						}
					} else {
						obj.put(key,value);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	public String request(String recid, CustomizeFunctionButtonModel item) {
		// Overwrites any value set through setServiceUrl, so that value does not survive a call to
		// this method.
		serviceUrl = "http://crm.example:701/" + item.getRoutepath();
		String json = requestJson(recid, item.getExtradata());
		return handleResponse(json, new OnResponseListener<CustomizeCallServiceEntity>() {
			@Override
			public void onSuccess(String version, CustomizeCallServiceEntity resultEntity) {
				
			}
			@Override
			public void onError(int code, String msg) {
				
			}
			@Override
			public void onTimeout() {
				
			}
		});
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
}
