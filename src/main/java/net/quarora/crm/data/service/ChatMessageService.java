/*
 * Static entry points for chat operations: marking a message read, sending one and fetching a
 * voice file by code. Each call builds a new entity and returns its raw response string.
 */
package net.quarora.crm.data.service;

import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.entity.chatmessage.ChatMsgReadedCallbackEntity;
import net.quarora.crm.data.entity.chatmessage.ChatMsgSendMsgEntity;
import net.quarora.crm.data.entity.chatmessage.VoiceDownloadEntity;

public class ChatMessageService {
	
	public static String readedCallBack(String xwid, int readstatus) {
		ChatMsgReadedCallbackEntity entity = new ChatMsgReadedCallbackEntity();
		return entity.request(xwid, readstatus);
	}
	
	/**
	 * The whole message record goes to the entity, which picks the fields to send.
	 */
	public static String sendMessage(ChatMessageDALEx message) {
		ChatMsgSendMsgEntity entity = new ChatMsgSendMsgEntity();
		return entity.request(message);
	}
	
	public static String downloadVoice(String filecode) {
		VoiceDownloadEntity entity = new VoiceDownloadEntity();
		return entity.request(filecode);
	}

}
