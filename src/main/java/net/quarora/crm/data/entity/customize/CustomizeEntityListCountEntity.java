/*
 * Sends an EntityId to the list-count call. On success it keeps the response's data object in
 * menuData, which getMenuData exposes.
 */
package net.quarora.crm.data.entity.customize;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeEntityListCountEntity extends BaseResponseEntity {

	public String request(String entityid) {
		String responseJson = requestJson(entityid);
		return handleResponse(responseJson, new OnResponseListener<BaseResponseEntity>() {
			@Override
			public void onSuccess(String responseJson, BaseResponseEntity entity) {
                try {
                    // A missing data key is only logged, and menuData keeps its previous value.
                    menuData = new JSONObject(responseJson).getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
			}

			@Override
			public void onError(int errorCode, String error_msg) {

            }

			@Override
			public void onTimeout() {
			}
		});
	}

	@Override
	protected String makeUrl() {
		return "http://crm.example:701/api/dynamicentity/listcount";
	}

	@Override
	protected String createArgs(Object... params) {
		String entityId = (String) params[0];
		JSONObject jsonParams = new JSONObject();
        try {
        	jsonParams.put("EntityId", entityId);
        	// The body is normally returned from inside the try. The empty object below is sent
        	// only if putting EntityId fails.
        	return jsonParams.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return new JSONObject().toString();
	}

    /**
     * Stays null until a successful request finds a data object.
     */
    private JSONObject menuData;
    public JSONObject getMenuData() {
        return menuData;
    }

}
