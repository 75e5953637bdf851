/*
 * Creates one custom entity record from a type id, optional related entity and record ids, field
 * values and extra data. On success the server's data string is stored in data. The short request
 * overload sends empty strings for both related ids.
 */
package net.quarora.crm.data.entity.customize;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增自定义实体数据
 */
public class CustomizeAddEntity extends BaseResponseEntity {

	public String data;

	@Override
	protected String makeUrl() {
		return "http://crm.example:701/api/dynamicentity/add";
	}

	@Override
	protected String createArgs(Object... args) {
		String TypeId = (String) args[0];
		String RelEntityId = (String) args[1];
		String RelRecId = (String) args[2];
		// Both maps are iterated without a null check, so callers must pass non-null maps, which
		// may be empty.
		Map<String,Object> FiledData = (Map<String, Object>) args[3];
		Map<String,Object> ExtraData = (Map<String, Object>) args[4];
		String unused = (String) args[5];

		JSONObject obj = new JSONObject();
		try {
			obj.put("RelRecId",RelRecId);
			obj.put("RelEntityId",RelEntityId);
			obj.put("TypeId", TypeId);

			JSONObject FiledDataJSON = new JSONObject();
			Iterator iter = FiledData.entrySet().iterator();

			while(iter.hasNext()) {
				Map.Entry<String,Object> entry = (Map.Entry<String, Object>) iter.next();
				// Field values go into FieldData as they are, with no parsing.
				FiledDataJSON.put(entry.getKey(),entry.getValue());
			}

			obj.put("FieldData", FiledDataJSON);

			JSONObject ExtraDataJSON = new JSONObject();
			Iterator extraIter = ExtraData.entrySet().iterator();

			while(extraIter.hasNext()){
				// Each value is cast to String as it is read, so the map must hold only String
				// values despite its declared type.
				Map.Entry<String,String> entry = (Map.Entry<String, String>) extraIter.next();
				String value = entry.getValue();
				// Null or empty extra values are dropped. Text that parses as a JSON object is
				// nested as an object, so "{\"a\":1}" becomes {"a":1}; any other text stays a
				// plain string after the parse fails.
				if(!TextUtils.isEmpty(value)){
					try {
						JSONObject valueJson = new JSONObject(value);
						ExtraDataJSON.put(entry.getKey(),valueJson);
					} catch (JSONException e) {
						e.printStackTrace();
						ExtraDataJSON.put(entry.getKey(),value);
					}
				}

			}
			// ExtraData is sent as {} when no entry passed the filter.
			obj.put("ExtraData",ExtraDataJSON);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * For records with no related entity; the related ids go out as empty strings.
	 */
	public String request(String TypeId, Map<String, Object> FiledData, Map<String,Object> ExtraData) {
		return request(TypeId, "", "", FiledData, ExtraData, "");
	}

	public String request(String TypeId, String RelEntityId, String RelRecId, Map<String, Object> FiledData, Map<String,Object> ExtraData, String str) {
		String json = requestJson(TypeId,RelEntityId,RelRecId,FiledData,ExtraData,str);
		return handleResponse(json, new OnResponseListener<CustomizeAddEntity>() {

			@Override
			public void onSuccess(String version, CustomizeAddEntity resultEntity) {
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
