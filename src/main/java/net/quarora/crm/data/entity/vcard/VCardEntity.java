/*
 * Requests vCard data for a stored file. request forwards its arguments to requestJson and returns
 * the result unparsed, while createArgs expects a collection name string first and a file id
 * string second.
 */
package net.quarora.crm.data.entity.vcard;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class VCardEntity extends BaseResponseEntity {

	public static final String CARORCPARAM = "carOrcParam";

	public JSONObject data;

	public String request(Object... args) {
		return requestJson(args);
	}

	@Override
	protected String createArgs(Object... args) {
		// Arguments after position 1 are ignored.
		String collectionName = (String) args[0];
		String fileId = (String) args[1];
		JSONObject json = new JSONObject();
		try {
			json.put("CollectionName", collectionName);
			json.put("FileId", fileId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	protected String makeUrl() {
		return "http://crm.example:701/api/contact/vcard";
	}

}
