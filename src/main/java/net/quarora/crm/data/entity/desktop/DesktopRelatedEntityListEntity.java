/*
 * Fetches the entities related to one entity id and keeps them as id and name pairs. createArgs
 * wraps the id as EntityId. request sends it and copies the parsed list into data on success.
 */
package net.quarora.crm.data.entity.desktop;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class DesktopRelatedEntityListEntity extends BaseResponseEntity {

	public List<RelatedEntityData> data;

	@Override
	protected String createArgs(Object... params) {
		// A missing first argument throws ArrayIndexOutOfBoundsException, and a non-String one
		// throws ClassCastException.
		String entityId = (String) params[0];
		JSONObject object = new JSONObject();
		try {
			object.put("EntityId",entityId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	public String request(String entityId) {
		return handleResponse(requestJson(entityId), new OnResponseListener<DesktopRelatedEntityListEntity>() {
			@Override
			public void onSuccess(String jsonstr, DesktopRelatedEntityListEntity data) {
				// The outer this is needed because the listener's parameter is also named data.
				// Without it, the assignment would only affect the local reference.
				DesktopRelatedEntityListEntity.this.data = data.data;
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
		return "http://api.server.example:701/api/desktop/relatedentitylist";
	}

	public class RelatedEntityData {
		String entityid;
		String entityname;

		public String getEntityname() {
			return entityname;
		}

		public String getEntityid() {
			return entityid;
		}
	}
}
