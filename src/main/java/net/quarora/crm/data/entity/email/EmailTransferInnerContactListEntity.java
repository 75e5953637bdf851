/*
 * Loads the internal contacts under a tree node for mail transfer. requestJson itself is
 * overridden, so every caller of it gets the version-checked handling and the copy of data in one
 * step. The only argument expected is the tree ID string.
 */
package net.quarora.crm.data.entity.email;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.contact.InnerContactModel;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailTransferInnerContactListEntity extends BaseResponseEntity{
	/**
	 * Only onSuccess assigns this field, from the entity handed to the listener. It stays null
	 * until the first successful reply.
	 */
	public List<InnerContactModel> data;

	@Override
	protected String makeUrl() {
		return "http://gateway.example:701/api/mail/transferinnercontact";
	}

	@Override
	public String requestJson(Object... objs) {
		String result = super.requestJson(objs);
		return handleResponseWithCheckVersion(result, new OnResponseCheckVersionListener<EmailTransferInnerContactListEntity>() {
			@Override
			public String onSuccess(String json, EmailTransferInnerContactListEntity entity) {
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
		String treeid = (String) objs[0];
		try {
			jsonObject.put("treeid", treeid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

}
