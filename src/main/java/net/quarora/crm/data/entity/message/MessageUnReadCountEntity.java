/*
 * Asks the server for the unread count of each message group and keeps the reply in data as pairs
 * of group id and count. createArgs ignores its arguments and always sends an empty MsgGroupIds
 * array.
 */
package net.quarora.crm.data.entity.message;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取消息各组未读数量接口
 * List<int> MsgGroupIds 消息组ID
 */
public class MessageUnReadCountEntity extends BaseResponseEntity {

	@Override
	protected String makeUrl() {
		return "http://server.example:701/api/notify/unreadcount";
	}

	@Override
	protected String createArgs(Object... args) {
		JSONObject json = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			json.put("MsgGroupIds", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public String request(){
		return handleResponse(requestJson(), new OnResponseListener<MessageUnReadCountEntity>(){

			@Override
			public void onSuccess(String respJson, MessageUnReadCountEntity entity) {
				// On success, copy the parsed list from the reply entity into this instance. On
				// error or timeout, data keeps its previous value.
				data = entity.data;
			}

			@Override
			public void onError(int errorType, String respJson) {
				
			}

			@Override
			public void onTimeout() {
				
			}
			
		});
	}
	
	public List<MsgGroupModel> data;
	
	public class MsgGroupModel{
		/**
		 * Each entry pairs a group id with its unread count, filled from the reply's msggroupid
		 * and count values.
		 */
		public int msggroupid;
		public int count;
	}
	
}
