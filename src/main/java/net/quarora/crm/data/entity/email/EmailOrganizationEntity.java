/*
 * Looks up the organization and staff tree for a node ID and keyword, and parses the reply into
 * EmailOrganization items. Unlike the mail list, the array sits directly under data rather than
 * data.datalist. Each element is mapped with Gson, and the list is replaced only once parsing
 * reaches the array.
 */
package net.quarora.crm.data.entity.email;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.email.EmailOrganization;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailOrganizationEntity extends BaseResponseEntity {
	/**
	 * Holds the items of the last successful parse; it is emptied at the start of each parse that
	 * finds the data array.
	 */
	public List<EmailOrganization> datalist = new ArrayList<EmailOrganization>();
	@Override
	protected String makeUrl() {
		return "http://gateway.example:701/api/mailset/getorgandstafftreebylevel";
	}

	@Override
	protected String createArgs(Object... objs) {
		String treeid = (String) objs[0];
		String keyword = (String) objs[1];
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("treeid", treeid);
			obj.put("keyword", keyword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	public String request(String treeid,String keyword) {
		String result = requestJson(treeid,keyword);
		return handleResponseWithCheckVersion(result, new OnResponseCheckVersionListener<EmailOrganizationEntity>() {
			@Override
			public String onSuccess(String json, EmailOrganizationEntity entity) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					// If data is missing or is not an array, getJSONArray throws, the list keeps
					// its earlier contents, and the localized parse-failure message is returned
					// instead of the success tag.
					JSONArray array = jsonObject.getJSONArray("data");
					datalist.clear();
					if(null != array && array.length() != 0){
						for(int i=0;i<array.length();i++){
							JSONObject obj = (JSONObject) array.get(i);
							Gson gson = new Gson();
							datalist.add(gson.fromJson(obj.toString(), EmailOrganization.class));
						}
					}
					return BaseResponseEntity.TAG_SUCCESS;
				} catch (JSONException e) {
					e.printStackTrace();
					return CrmAppContext.getContext().getString(R.string.alert_parsedatafailed);
				}
			}
			
			@Override
			public void onTimeout() {
			}
			
			@Override
			public void onError(int errorCode, String errorMessage) {
			}
		});
	}
}
