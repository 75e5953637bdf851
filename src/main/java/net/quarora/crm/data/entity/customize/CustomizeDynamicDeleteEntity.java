/*
 * Deletes one custom entity record and returns the raw response text from requestJson, leaving
 * code checking to the caller. Alongside the entity and record ids, the body always carries
 * pagetype 1 and the page code EntityListPage.
 */
package net.quarora.crm.data.entity.customize;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义动态item删除功能
 */
public class CustomizeDynamicDeleteEntity extends BaseResponseEntity {

	@Override
	protected String makeUrl() {
		return "http://crm.example:701/api/dynamicentity/delete";
	}

	@Override
	protected String createArgs(Object... args) {
		String EntityId = (String) args[0];
		String RecId = (String) args[1];

		JSONObject obj = new JSONObject();
		try {
			obj.put("EntityId", EntityId);
			obj.put("RecId", RecId);
			obj.put("pagetype", 1);
			obj.put("pagecode", "EntityListPage");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * No handleResponse step here, so failure and session codes are not acted on; callers must
	 * parse the returned JSON.
	 */
	public String request(String EntityId, String RecId) {
		return requestJson(EntityId, RecId);
	}

}
