/*
 * Sends a reminder status change. createArgs puts the reminder id, record id and status into the
 * body. request returns requestJson's raw result without passing it through handleResponse, so
 * callers must read the reply themselves.
 */
package net.quarora.crm.data.entity.message;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提示禁止
 * EntityRecId 实体ID
 * ReminderStatus 状态 
 * ReminderId 提示ID
 */
public class ReminderDisableEntity extends BaseResponseEntity {

	@Override
	protected String makeUrl() {
		return "http://server.example:701/api/reminder/disablereminder";
	}

	@Override
	protected String createArgs(Object... args) {
		// The order must be String reminder id, String record id, then Integer status, matching
		// request's call.
		String reminderId = (String)args[0];
		String entityRecId = (String)args[1];
		int reminderStatus = (Integer)args[2];
		JSONObject json = new JSONObject();
		try {
			json.put("ReminderId", reminderId);
			json.put("EntityRecId", entityRecId);
			json.put("ReminderStatus", reminderStatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public String request(String reminderId,String entityRecId,int reminderStatus){
		return requestJson(reminderId,entityRecId,reminderStatus);
	}
}
