/*
 * Builds the request that sends one record id and a button model's extra key-value pairs as a JSON
 * body. It posts to a route taken from that model. request first stores the URL in serviceUrl,
 * which makeUrl returns, and then hands the result of requestJson to handleResponse.
 */
package net.quarora.crm.data.entity.customize;

import java.util.Map;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.customize.CustomizeFunctionButtonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeUpdateStatusEntity extends BaseResponseEntity {

	private String serviceUrl;

	@Override
	protected String createArgs(Object... params) {
		String recId = (String) params[0];
		// Extra entries are put after recid, so an extra key named recid overwrites the record id.
		// A null or empty map leaves recid as the only key.
		Map<String, Object> extradata = (Map<String, Object>) params[1];
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("recid", recId);
			if (extradata != null && extradata.size() > 0) {
				for (String key : extradata.keySet()) {
					jsonObject.put(key, extradata.get(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	protected String makeUrl() {
		return serviceUrl;
	}

	public String request(String recId, CustomizeFunctionButtonModel model) {
		// This is set before requestJson runs, so makeUrl yields this model's route. A later
		// setServiceUrl call replaces it.
		this.serviceUrl = "http://api.server.example:701/" + model.getRoutepath();
		return handleResponse(requestJson(recId, model.getExtradata()),
				new OnResponseListener<CustomizeUpdateStatusEntity>() {
					@Override
					public void onSuccess(String jsonstr, CustomizeUpdateStatusEntity entity) {

					}

					@Override
					public void onError(int statusCode, String desc) {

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
