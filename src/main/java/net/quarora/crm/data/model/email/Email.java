/*
 * Carries one mail message: sender and recipient lists, title, summary, body, send and receive
 * times, int flags and attachment descriptors. Every field except frommailaddress has only a
 * getter, so those values are set without going through this class's methods. The two nested types
 * describe accounts and attachments, and each instance of them is tied to an enclosing Email.
 */
package net.quarora.crm.data.model.email;

import java.io.Serializable;
import java.util.List;

public class Email implements Serializable {
	
	/**
	 * As a non-static inner class, each instance keeps a hidden reference to its Email, and
	 * serializing it serializes that Email too.
	 */
	public class MailAttachInfo implements Serializable{
		private String fileid;
		private String filename;
		public String getFileid() {
			return fileid;
		}
		public String getFilename() {
			return filename;
		}
	}
	
	public class MailAccount implements Serializable{
		private String displayname;
		private String address;
		private String nickname;
		public String getDisplayname() {
			return displayname;
		}
		public String getAddress() {
			return address;
		}
		public String getNickname() {
			return nickname;
		}
	}

	private String mailid;
	private MailAccount sender;
	private String frommailaddress;
	private List<MailAccount> receivers;
	private List<MailAccount> ccers;
	private List<MailAccount> bccers;
	private String title;
	private String summary;
	private String mailbody;
	private String receivedtime;
	private String senttime;
	private int istag;
	private int isread;
	/**
	 * The count is stored on its own and is not derived from attachinfo, so it can differ from
	 * that list's size.
	 */
	private int attachcount;
	private List<MailAttachInfo> attachinfo;
	
	public String getMailid() {
		return mailid;
	}
	public MailAccount getSender() {
		return sender;
	}
	public List<MailAccount> getReceivers() {
		return receivers;
	}
	public List<MailAccount> getCcers() {
		return ccers;
	}
	public List<MailAccount> getBccers() {
		return bccers;
	}
	public String getTitle() {
		return title;
	}
	public String getSummary() {
		return summary;
	}
	public String getMailbody() {
		return mailbody;
	}
	public String getReceivedtime() {
		return receivedtime;
	}
	public String getSenttime() {
		return senttime;
	}
	public int getIstag() {
		return istag;
	}
	public int getIsread() {
		return isread;
	}
	public int getAttachcount() {
		return attachcount;
	}
	public List<MailAttachInfo> getAttachinfo() {
		return attachinfo;
	}

	public String getFrommailaddress() {
		return frommailaddress;
	}

	public void setFrommailaddress(String frommailaddress) {
		this.frommailaddress = frommailaddress;
	}
}
