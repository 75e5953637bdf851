/*
 * Creates several custom entity records in one request. Each CustomizeItem becomes an object
 * holding TypeId, FieldData and ExtraData, and all of them are placed in an EntityFields array. On
 * success the server's data string is kept in data.
 */
package net.quarora.crm.data.entity.customize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.customize.CustomizeItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量新增自定义实体数据
 */
public class CustomizeAddListEntity extends BaseResponseEntity {

	public String data;
	
	public CustomizeAddListEntity() {
		
	}
	
	@Override
	protected String makeUrl() {
		return "http://crm.example:701/api/dynamicentity/addlist";
	}

	@Override
	protected String createArgs(Object... args) {
		List<CustomizeItem> customizeList = (List<CustomizeItem>) args[0];

		JSONObject obj = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			// The list must be non-null; an empty list sends an empty EntityFields array.
			for (CustomizeItem item : customizeList) {
				JSONObject itemObj = new JSONObject();
				itemObj.put("TypeId", item.getTypeId());
				JSONObject fieldDtaObj = new JSONObject();
				// A null field map and an empty one both produce {}, so every item carries both
				// keys.
				if (item.getFieldData() != null && item.getFieldData().size() > 0) {
					Iterator<Map.Entry<String, Object>> iterator = item.getFieldData().entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, Object> entry = iterator.next();
						fieldDtaObj.put(entry.getKey(), entry.getValue());
					}
				}
				itemObj.put("FieldData", fieldDtaObj);

				JSONObject extraDataObj = new JSONObject();
				if (item.getExtraData() != null && item.getExtraData().size() > 0) {
					Iterator<Map.Entry<String, String>> iterator = item.getExtraData().entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, String> extraEntry = iterator.next();
						// Extra values are sent as plain strings here, with no attempt to parse
						// them as JSON as the single-record add does.
						extraDataObj.put(extraEntry.getKey(), extraEntry.getValue());
					}
				}
				itemObj.put("ExtraData", extraDataObj);
				array.put(itemObj);
			}
			// If any put above throws, this line is skipped and the body goes out as {}.
			obj.put("EntityFields", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	public String request(List<CustomizeItem> customizeList) {
		String json = requestJson(customizeList);
		return handleResponse(json, new OnResponseListener<CustomizeAddListEntity>() {

			@Override
			public void onSuccess(String version, CustomizeAddListEntity resultEntity) {
				// Set only on success; errors and timeouts leave the previous value.
				CustomizeAddListEntity.this.data = resultEntity.data;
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
