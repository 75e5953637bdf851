/*
 * Requests the related-tab source list for a record and relation id. The list parses into data as
 * id and name pairs.
 */
package net.quarora.crm.data.entity.datasource;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class RelateTabSourceListEntity extends BaseResponseEntity {
	public List<SourceModel> data;

	@Override
	protected String createArgs(Object... params) {
		String recId = (String) params[0];
		String relId = (String)params[1];

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("recid",recId);
			jsonObject.put("relid",relId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}	

	public String request(String recId,String relId) {
		// This returns the requestJson result directly, without handleResponse, so this method
		// never assigns data itself.
		return requestJson(recId,relId);
	}

	@Override
	protected String makeUrl() {
		return "http://api.server.example:701/api/dynamicentity/reltabsrclist";
	}

	public class SourceModel {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
