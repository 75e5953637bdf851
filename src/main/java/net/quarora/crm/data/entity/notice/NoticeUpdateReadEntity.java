/*
 * Marks a notice as read for the current user. The body carries noticeid from args[0] and userid
 * parsed from the last original account. request returns requestJson's raw string.
 */
package net.quarora.crm.data.entity.notice;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改公告阅读状态接口
 */
public class NoticeUpdateReadEntity extends BaseResponseEntity {

	@Override
	protected String makeUrl() {
		return "http://server.example:701/api/Notice/updatenoticereadflag";
	}
	
	public String request(Object...args){
		return requestJson(args);
	}
	@Override
	protected String createArgs(Object... args) {
		String xwnoticeId = (String)args[0];
		JSONObject json = new JSONObject();
		try {
			json.put("noticeid", xwnoticeId);
			// Integer.valueOf throws NumberFormatException if the account text is not a decimal
			// integer. That exception is not a JSONException, so it propagates out of createArgs.
			json.put("userid", Integer.valueOf(CrmAppContext.getInstance().getLastOriginalAccount()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
}
