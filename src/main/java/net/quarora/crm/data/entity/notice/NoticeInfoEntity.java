/*
 * Requests one notice's details by id. createArgs sends the id as noticeid, and request returns
 * requestJson's raw string. data is typed as a NoticeListModel for that notice.
 */
package net.quarora.crm.data.entity.notice;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.NoticeListModel;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeInfoEntity extends BaseResponseEntity {

	@Override
	protected String makeUrl() {
		return "http://server.example:701/api/Notice/querynoticeinfo";
	}
	
	public String request(Object...args){
		return requestJson(args);
	}
	@Override
	protected String createArgs(Object... args) {
		// args[0] must be the notice id as a String.
		String xwnoticeId = (String)args[0];
		JSONObject json = new JSONObject();
		try {
			json.put("noticeid", xwnoticeId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	public NoticeListModel data;
}
