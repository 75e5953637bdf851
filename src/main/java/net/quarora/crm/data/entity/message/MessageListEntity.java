/*
 * Pages through the messages of the chosen groups by record version. createArgs builds the query
 * from the group ids, message type and version, with a fixed page size of 20. On success, request
 * reads the raw reply again to attach each message's msgparam.data object as text to its parsed
 * model. It then drops messages of style type 99, stores the result in this instance's data and
 * returns TAG_SUCCESS. A JSON error makes the callback return an empty string.
 */
package net.quarora.crm.data.entity.message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.customize.MessageList;
import net.quarora.crm.data.model.message.listmodel.NotifyMessageListModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取消息列表接口
 * Businessid 关联业务主键ID
 * Direction 数据同步方向 
 * EntityId 实体ID (暂时不用)
 * MsgGroupIds 消息组ID
 * MsgStyleTypes 消息模板ID
 * PageSize 页面大小
 * RecVersion 记录版本 
 */
public class MessageListEntity extends BaseResponseEntity {

	@Override
	protected String makeUrl() {
		return "http://server.example:701/api/notify/vertionmsglist";
	}

	@Override
	protected String createArgs(Object... args) {
		// Positional arguments: a List<Integer> of group ids, a Long version, and an Integer
		// message type. An Integer passed as the version fails the Long cast.
		List<Integer> msgGroupids = (List<Integer>)args[0];
		long recVersion = (Long)args[1];
		int msgtype = (Integer)args[2];
		JSONObject json = new JSONObject();
		try {
			// With org.json, putting a null value removes the key, so Businessid, EntityId and
			// MsgStyleTypes do not appear in the body.
			json.put("Businessid", null);
			// A version of 0 sends Direction 0. Any other value, for example 1500, sends Direction
			// -1.
			if (recVersion == 0) {
				json.put("Direction", 0);
			} else
				json.put("Direction", -1);
			json.put("EntityId", null);
			JSONArray array = new JSONArray();
			for (Integer i : msgGroupids) {
				array.put(i);
			}
			json.put("msgtype", msgtype);
			json.put("MsgGroupIds", array);
			json.put("MsgStyleTypes", null);
			json.put("PageSize", 20);
			json.put("RecVersion", recVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public String request(Object... args){
		return handleResponseWithCheckVersion(requestJson(args), new OnResponseCheckVersionListener<MessageListEntity>(){

			@Override
			public String onSuccess(String respJson, MessageListEntity entity) {
				try {
					JSONObject dataObj = new JSONObject(respJson).getJSONObject("data");
					List<NotifyMessageListModel> list = entity.data.datalist;					
					// Map each parsed message by msgid so the raw entries below can reach their
					// model objects.
					Map<String, NotifyMessageListModel> map = new HashMap<String, NotifyMessageListModel>();
					for (NotifyMessageListModel entry : list) {
						map.put(entry.getMsgid(), entry);
					}
					
					JSONArray datalist = dataObj.getJSONArray("datalist");
					for (int i = 0; i < datalist.length(); i++) {
						JSONObject data = datalist.getJSONObject(i);
						int styletype = data.getInt("msgstyletype");
						String msgId = data.getString("msgid");
						// Style types 0 and 1 keep their parsed msgparam. For any other type, for
						// example 2 with msgparam {"data":{...}}, the inner data object's text is
						// stored in data1.
						if (styletype != 0 && styletype != 1) {
							JSONObject msgparam = data.optJSONObject("msgparam");
							JSONObject paramData = msgparam == null ? null : msgparam.optJSONObject("data");
							if (paramData != null) {
								// This assumes the msgid was present among the parsed messages; a
								// missing one would throw NullPointerException.
								map.get(msgId).getMsgparam().data1 = paramData.toString();
							}
						}
					}
					
					// 去掉样式类型为 99 的消息
					Iterator<NotifyMessageListModel> iterator = entity.data.datalist.iterator();
					// The iterator's remove is used so entries can be dropped during traversal
					// without a ConcurrentModificationException.
					while (iterator.hasNext()) {
						if (iterator.next().getMsgstyletype() == 99) {
							iterator.remove();
						}
					}
					
					// data here is the enclosing instance's field, so the parsed, filtered list
					// becomes visible on the object request was called on.
					data = entity.data;
					return BaseResponseEntity.TAG_SUCCESS;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached only after a JSONException, in which case data is not updated.
				return "";
			}



			@Override
			public void onTimeout() {
				
			}

			@Override
			public void onError(int code, String msg) {
				
			}
			
		});
	}
	
	public MessageList data;
}
