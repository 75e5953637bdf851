/*
 * Searches internal contacts by keyword, 20 per page, for mail transfer. requestJson is overridden
 * to run the version-checked handler. onSuccess then copies the entity's data, a wrapper holding
 * the matches, onto this instance.
 */
package net.quarora.crm.data.entity.email;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.contact.InnerContactModel;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailTransferInnerContactSearchListEntity extends BaseResponseEntity{
	/**
	 * Only onSuccess assigns this field, so it is null until a reply succeeds.
	 */
	public TempData data;

	@Override
	protected String makeUrl() {
		return "http://gateway.example:701/api/mail/transferinnerpersoncontact";
	}

	@Override
	public String requestJson(Object... objs) {
		String result = super.requestJson(objs);
		return handleResponseWithCheckVersion(result, new OnResponseCheckVersionListener<EmailTransferInnerContactSearchListEntity>() {
			@Override
			public String onSuccess(String json, EmailTransferInnerContactSearchListEntity entity) {
				data = entity.data;
				return BaseResponseEntity.TAG_SUCCESS;
			}
			
			@Override
			public void onTimeout() {
			}
			
			@Override
			public void onError(int errorCode, String errorMessage) {
			}
		});
	}

	@Override
	protected String createArgs(Object... objs) {
		JSONObject jsonObject = new JSONObject();
		String keyword = (String) objs[0];
		// The keyword comes first and the page index second, the reverse of the other paged
		// requests here.
		int pageindex = (Integer) objs[1];
		try {
			jsonObject.put("pagesize", 20);
			jsonObject.put("pageindex", pageindex);
			jsonObject.put("keyword", keyword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	/**
	 * Wraps the contact list that is carried in the reply's data.
	 */
	public class TempData{
		public List<InnerContactModel> datalist;
	}

}
