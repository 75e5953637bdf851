/*
 * Fetches the list of desktop entities as id and name pairs. It sends an empty JSON body and
 * stores the parsed list on this object on success.
 */
package net.quarora.crm.data.entity.desktop;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONObject;

public class DesktopEntityListEntity extends BaseResponseEntity {

	public List<DesktopEntityData> data;

	@Override
	protected String createArgs(Object... params) {
		// The params are ignored, and the body is always an empty JSON object.
		return new JSONObject().toString();
	}

	public String request() {
		return handleResponse(requestJson(), new OnResponseListener<DesktopEntityListEntity>() {
			@Override
			public void onSuccess(String jsonstr, DesktopEntityListEntity data) {
				// The listener's argument is the parsed response, and its list is copied onto this
				// instance.
				DesktopEntityListEntity.this.data = data.data;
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
		return "http://api.server.example:701/api/desktop/entitylist";
	}

	public class DesktopEntityData {
		String entityid;
		String entityname;

		public String getEntityid() {
			return entityid;
		}

		public String getEntityname() {
			return entityname;
		}
	}
}
