/*
 * Adds a praise to a home-page dynamic item identified by its id and returns whatever
 * handleResponse returns. Every callback is empty, so nothing from the response is stored.
 */
package net.quarora.crm.data.entity.customize;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页动态添加赞
 */
public class CustomizeAddPageDynamicPraiseEntity extends BaseResponseEntity {

	@Override
	protected String makeUrl() {
		return "http://crm.example:701/api/dynamic/addpraise";
	}

	@Override
	protected String createArgs(Object... args) {
		// Only the first varargs value is read, and it must be a String.
		String dynamicid = (String) args[0];
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("dynamicid", dynamicid);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	public String request(Object ... args) {
		String json = requestJson(args);
		return handleResponse(json, new OnResponseListener<BaseResponseEntity>() {

			@Override
			public void onSuccess(String version, BaseResponseEntity resultEntity) {
				
			}

			@Override
			public void onError(int code, String msg) {
				
			}

			@Override
			public void onTimeout() {
				
			}
		});
	}
}
