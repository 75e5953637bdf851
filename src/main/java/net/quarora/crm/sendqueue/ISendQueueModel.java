/*
 * Defines what every item in the outgoing send queue must support. The Status enum maps stored
 * integer codes to status labels, and the ModelClazz enum maps stored type codes to the
 * data-access class that holds that kind of item.
 */
package net.quarora.crm.sendqueue;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.data.dalex.ChatMessageDALEx;

public interface ISendQueueModel {

	enum Status {

		/**
		 * Labels are read from resources when the enum is first loaded, so the app context must
		 * already be available by then.
		 */
		Waiting(0, CrmAppContext.getContext().getString(R.string.tosend)),
		Sending(1, CrmAppContext.getContext().getString(R.string.sending)),
		Success(2, "发送成功"),
		Failed(3, CrmAppContext.getContext().getString(R.string.alert_sendfailed));

		public int code;
		public String message;

		Status(int code, String message) {
			this.code = code;
			this.message = message;
		}

		/**
		 * An unknown code falls back to Waiting; for example, match(7) returns Waiting, so a bad
		 * stored value is treated as still to send.
		 */
		public static Status match(int _code) {
			for(Status status : values()) {
				if(_code == status.code)
					return status;
			}
			return Waiting;
		}

		/**
		 * Unlike match, an unknown code gives an empty string, not the label of a default status.
		 */
		public static String getMessage(int _code) {
			for(Status status : values()) {
				if(_code == status.code)
					return status.message;
			}
			return "";
		}
	}

	void saveSendQueue();
	boolean sendMessage();
	void deleteMessage();
	void resendMessage();
	void changeStatus(Status status);
	Status getStatus();
	void setPriority();
	String getLabel();
	String getSendtime();

	enum ModelClazz {

		CheckIn(0, AttendanceDALEx.class),
		ChatMessage(1, ChatMessageDALEx.class),
		;

		public Class<? extends SqliteBaseDALEx> clazz;
		public int code;

		ModelClazz(int code, Class<? extends SqliteBaseDALEx> clazz) {
			this.clazz = clazz;
			this.code = code;
		}

		/**
		 * Returns null for an unknown code, for example match(2), so callers must check the result
		 * before using the class.
		 */
		public static Class<? extends SqliteBaseDALEx> match(int _code) {
			for(ModelClazz clazz : values()) {
				if(_code == clazz.code)
					return clazz.clazz;
			}
			return null;
		}
	}
}
