/*
 * Fetches one page of mail, up to 20 items, for a folder, user and search key, and turns the reply
 * into Email objects. request hands its four arguments to requestJson, createArgs reads them back
 * by position to build the JSON body, and the version-checking handler parses the reply's
 * data.datalist into datalist.
 */
package net.quarora.crm.data.entity.email;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.email.Email;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailListEntity extends BaseResponseEntity {
	/**
	 * Holds the page from the last successful parse; callers read it after request returns the
	 * success tag.
	 */
	public List<Email> datalist = new ArrayList<Email>();
	@Override
	protected String makeUrl() {
		return "http://gateway.example:701/api/mail/listmail";
	}

	@Override
	protected String createArgs(Object... objs) {
		// Arguments are read by position in the order request passes them. Too few arguments or a
		// wrong type fails here, and a null int throws NullPointerException on unboxing.
		String catalog = (String) objs[0];
		int userid = (Integer) objs[1];
		int pageindex = (Integer) objs[2];
		String keyword = (String) objs[3];
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("advancesearch", new JSONObject());
			obj.put("catalog", catalog);
			obj.put("fetchuserid", userid);
			obj.put("pageIndex", pageindex);
			obj.put("pageSize", 20);
			obj.put("searchkey", keyword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	public String request(String catalog, int userid,int pageindex,String keyword) {
		String result = requestJson(catalog, userid,pageindex,keyword);
		return handleResponseWithCheckVersion(result, new OnResponseCheckVersionListener<EmailListEntity>() {
			@Override
			public String onSuccess(String json, EmailListEntity entity) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray array = data.getJSONArray("datalist");
					// Cleared only after both data and datalist were found, so a reply missing
					// either keeps the previous page and returns the parse-failure message.
					datalist.clear();
					if(null != array && array.length() != 0){
						for(int i=0;i<array.length();i++){
							JSONObject obj = (JSONObject) array.get(i);
							Gson gson = new Gson();
							datalist.add(gson.fromJson(obj.toString(), Email.class));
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
