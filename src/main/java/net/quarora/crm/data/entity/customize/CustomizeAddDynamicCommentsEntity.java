/*
 * Posts a comment on a dynamic-module item, sending the dynamic id, the parent comment id and the
 * comment text. On success the server's data string is kept in data.
 */
package net.quarora.crm.data.entity.customize;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态模块添加评论
 */
public class CustomizeAddDynamicCommentsEntity extends BaseResponseEntity {

	public String data;
	
	public CustomizeAddDynamicCommentsEntity() {
		
	}
	
	@Override
	protected String makeUrl() {
		return "http://crm.example:701/api/dynamic/adddynamiccomments";
	}

	@Override
	protected String createArgs(Object... args) {
		// Read by position. request forwards its varargs unchanged, so callers must pass the
		// dynamic id, the parent comment id and then the text.
		String dynamicid = (String) args[0];
		String pcommentsid = (String) args[1];
		String comments = (String) args[2];
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("dynamicid", dynamicid);
			obj.put("pcommentsid", pcommentsid);
			obj.put("comments", comments);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	public String request(Object ... args) {
		String json = requestJson(args);
		return handleResponse(json, new OnResponseListener<CustomizeAddDynamicCommentsEntity>() {

			@Override
			public void onSuccess(String version, CustomizeAddDynamicCommentsEntity resultEntity) {
				// Set only on success; after an error or timeout data keeps its previous value.
				data = resultEntity.data;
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
