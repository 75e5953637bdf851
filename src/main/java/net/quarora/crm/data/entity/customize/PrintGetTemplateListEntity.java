/*
 * Fetches the print templates available for one record of an entity. request sends the entity and
 * record ids. On success it copies the parsed template list into data.
 */
package net.quarora.crm.data.entity.customize;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintGetTemplateListEntity extends BaseResponseEntity {

	public List<PrintTemplateModel> data;

	@Override
	protected String createArgs(Object... params) {
		String mainEntityId = (String) params[0];
		String recId = (String) params[1];

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("EntityId",mainEntityId);
			jsonObject.put("RecId",recId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public String request(String mainEntityId,String recId) {
		return handleResponse(requestJson(mainEntityId, recId), new OnResponseListener<PrintGetTemplateListEntity>() {
			@Override
			public void onSuccess(String jsonstr, PrintGetTemplateListEntity entity) {
				// The list comes from the parsed entity passed to the listener, so it must be
				// copied here to be visible on this object.
				data = entity.data;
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
		return "http://api.server.example:701/api/printform/getrectemplatelist";
	}

	public static class PrintTemplateModel {
		public String recid;
		public String templatename;
		/**
		 * This flag is not part of the request body built here.
		 */
		public boolean isSelected;
	}

}
