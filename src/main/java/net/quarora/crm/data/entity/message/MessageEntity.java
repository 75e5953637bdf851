/*
 * Fetches notification messages newer than a record version and stores them locally. On success,
 * the parsed entity's data supplies the message and version lists. The raw reply JSON is then read
 * a second time so that each message's msgparam object can be copied onto the matching parsed
 * message, matched by msgid. After that, the messages and the versions are saved. The data field
 * holds the parsed reply.
 */
package net.quarora.crm.data.entity.message;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.data.dalex.NotifyMessageDALEx;
import net.quarora.crm.data.dalex.basedata.VersionDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取消息接口
 *  public int RecVersion 消息版本
 */
public class MessageEntity extends BaseResponseEntity {

	@Override
	protected String makeUrl() {
		return "http://server.example:701/api/notify/list";
	}

	@Override
	protected String createArgs(Object... args) {
		// args[0] must be an Integer; it is sent as RecVersion.
		int recVersion = (Integer)args[0];
		JSONObject json = new JSONObject();
		try {
			json.put("RecVersion", recVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public String request(int recVersion){
		return handleResponse(requestJson(recVersion), new OnResponseListener<MessageEntity>(){

			@Override
			public void onSuccess(String respJson, MessageEntity entity) {
				MessageData msgData = entity.data;
				if(msgData == null)
					return;
				if(msgData.notifymsg != null && msgData.notifymsg.size() > 0) {
					// Index the parsed messages by msgid so each raw JSON entry can find its
					// object. If a msgid repeats, the later message replaces the earlier one in
					// the map.
					Map<String, NotifyMessageDALEx> map = new LinkedHashMap<String, NotifyMessageDALEx>();
					for (NotifyMessageDALEx entry : msgData.notifymsg) {
						map.put(entry.getMsgid(), entry);
					}
					try {
						JSONObject json = new JSONObject(respJson);
						JSONArray msginfos = json.getJSONObject("data").getJSONArray("notifymsg");
						// An empty raw notifymsg array returns here, so neither the messages nor
						// the versions are saved.
						if(msginfos != null && msginfos.length() != 0) {
							for (int i = 0; i < msginfos.length(); i++) {
								JSONObject msginfo = (JSONObject) msginfos.get(i);
								// The lookup relies on every raw entry's msgid also appearing
								// among the parsed messages.
								NotifyMessageDALEx messageDALEx = map.get(msginfo.getString("msgid"));
								JSONObject msgParam = msginfo.optJSONObject("msgparam");
								// Only messages that carry a msgparam object get its JSON text
								// stored and are set back to unread (isread 0). The others keep
								// their parsed values.
								if(msgParam != null && !msgParam.toString().equals("null")){
									messageDALEx.setMsgparamX(msgParam.toString());
									messageDALEx.setIsread(0);
								}
							}
						}else{
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Saving still runs when re-reading the JSON threw, because the catch only
					// prints the error. Versions are saved only when the list is present and
					// messages were non-empty.
					NotifyMessageDALEx.get().saveOrUpdateQuick(msgData.notifymsg);
					if(msgData.version !=null)
						VersionDALEx.get().saveOrUpdateQuick(msgData.version);
				}
			}

			@Override
			public void onError(int errorType, String respJson) {
				
			}

			@Override
			public void onTimeout() {
				
			}
			
		});
	}
	
	public MessageData data;

	public class MessageData{
		List<VersionDALEx> version;
		List<NotifyMessageDALEx> notifymsg;
	}
}
