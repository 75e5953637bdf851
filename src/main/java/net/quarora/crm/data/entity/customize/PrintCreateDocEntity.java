/*
 * Asks the server to build a document from a print template for one record and keeps the file id
 * and name it returns. createArgs packs the entity, record and template ids. request sends them
 * and copies the parsed data onto this object.
 */
package net.quarora.crm.data.entity.customize;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintCreateDocEntity extends BaseResponseEntity {

	public TempData data;

	@Override
	protected String createArgs(Object... params) {
		// The three ids are read by position, so the order must match the request call. A
		// non-String argument throws ClassCastException.
		String entityId = (String) params[0];
		String recId = (String) params[1];
		String templateId = (String) params[2];

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("EntityId",entityId);
			jsonObject.put("RecId",recId);
			jsonObject.put("TemplateId",templateId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public String request(String entityId,String recId,String templateId) {
		return handleResponse(requestJson(entityId, recId,templateId), new OnResponseListener<PrintCreateDocEntity>() {
			@Override
			public void onSuccess(String jsonstr, PrintCreateDocEntity entity) {
				// The parsed response arrives as a separate entity, so its data is copied onto
				// this instance, where callers read it.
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
		return "http://api.server.example:701/api/PrintForm/printentity";
	}

	public static class TempData {
		public String fileid;
		public String filename;
	}
}
