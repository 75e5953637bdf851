/*
 * Marks a message group as read on the server. createArgs puts the single group id into the JSON
 * body. request passes that id through requestJson and handleResponse, whose callbacks are all
 * empty, and returns handleResponse's string.
 */
package net.quarora.crm.data.entity.message;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息置已读接口
 *	public int MsgGroupId 消息组ID
 */
public class MessageReadEntity extends BaseResponseEntity {

	@Override
	protected String makeUrl() {
		return "http://server.example:701/api/notify/messageread";
	}

	@Override
	protected String createArgs(Object... args) {
		// args[0] must be an Integer; any other type throws ClassCastException outside the try
		// block.
		int msgGroupId = (Integer)args[0];
		JSONObject json = new JSONObject();
		try {
			json.put("MsgGroupId", msgGroupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public String request(int msgGroupId){
		return handleResponse(requestJson(msgGroupId), new OnResponseListener<MessageReadEntity>(){

			@Override
			public void onSuccess(String respJson, MessageReadEntity entity) {
				
			}

			@Override
			public void onError(int errorType, String respJson) {
				
			}

			@Override
			public void onTimeout() {
				
			}
			
		});
	}
}
