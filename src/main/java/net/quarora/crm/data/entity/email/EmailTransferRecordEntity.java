/*
 * Fetches one page, up to 20 entries, of the transfer history of a single mail and turns each
 * record into a generic Email2AndFro row. request passes the mail ID and page index to
 * requestJson. The handler then reads data.datalist, maps each element with Gson into
 * EmailTransRecord, and copies four of its fields into a new row.
 */
package net.quarora.crm.data.entity.email;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.email.Email2AndFro;
import net.quarora.crm.data.model.email.EmailTransRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailTransferRecordEntity extends BaseResponseEntity {
	/**
	 * Holds the rows from the last successful parse. It is cleared only once data.datalist is
	 * found, so a failed parse keeps the previous page.
	 */
	public List<Email2AndFro> datalist = new ArrayList<Email2AndFro>();
	@Override
	protected String makeUrl() {
		return "http://gateway.example:701/api/mail/transferrecrod";
	}

	@Override
	protected String createArgs(Object... objs) {
		String id = (String) objs[0];
		int pageindex = (Integer) objs[1];
		JSONObject obj = new JSONObject();
		try {
			obj.put("mailid", id);
			obj.put("pageIndex", pageindex);
			obj.put("pageSize", 20);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	public String request(String id,int pageindex) {
		String result = requestJson(id,pageindex);
		return handleResponseWithCheckVersion(result, new OnResponseCheckVersionListener<EmailTransferRecordEntity>() {
			@Override
			public String onSuccess(String json, EmailTransferRecordEntity entity) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject data = jsonObject.getJSONObject("data");
					JSONArray array = data.getJSONArray("datalist");
					datalist.clear();
					if(null != array && array.length() != 0){
						for(int i=0;i<array.length();i++){
							JSONObject obj = (JSONObject) array.get(i);
							Gson gson = new Gson();
							// Each element is first parsed as EmailTransRecord and then copied, so
							// datalist holds Email2AndFro rows, not the parsed records.
							EmailTransRecord module = gson.fromJson(obj.toString(), EmailTransRecord.class);
							Email2AndFro from =  new Email2AndFro();
							// The key order is fixed: key1 is the work code, key2 the transfer
							// time, key3 the user name and key4 the from-user. Code that reads
							// key1 to key4 relies on this mapping.
							from.setKey1(module.getWorkcode());
							from.setKey2(module.getTransfertime());
							from.setKey3(module.getUsername());
							from.setKey4(module.getFromuser());
							// Every row built by this parser gets type 2.
							from.setType(2);
							datalist.add(from);
						}
					}
					return BaseResponseEntity.TAG_SUCCESS;
				} catch (JSONException e) {
					e.printStackTrace();
					// Reached when data or datalist is missing; the localized message then
					// replaces the success tag as the return value.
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
