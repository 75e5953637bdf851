/*
 * Sends a request to delete messages from a message group. createArgs packs a group id and a
 * message-id string into a JSON body. request passes those two values to requestJson, then runs
 * the reply through handleResponse with callbacks that do nothing, and returns the string that
 * handleResponse produces.
 */
package net.quarora.crm.data.entity.message;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息删除接口
 *	msgGroupId 消息组ID
 *	messageIds 消息记录ID
 */
public class MessageDeleteEntity extends BaseResponseEntity {

	@Override
	protected String makeUrl() {
		return "http://server.example:701/api/notify/deletemessage";
	}

	@Override
	protected String createArgs(Object... args) {
		// Arguments are read by position: args[0] must be an Integer and args[1] a String, which
		// matches the order request uses. A wrong type throws ClassCastException before the try
		// block is reached.
		int msgGroupId = (Integer)args[0];
		String messageIds = (String)args[1];
		JSONObject json = new JSONObject();
		try {
			json.put("MsgGroupId", msgGroupId);
			json.put("MessageIds", messageIds);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public String request(int msgGroupId,String messageIds){
		return handleResponse(requestJson(msgGroupId,messageIds), new OnResponseListener<MessageDeleteEntity>(){

			@Override
			public void onSuccess(String respJson, MessageDeleteEntity entity) {
				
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
