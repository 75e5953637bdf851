/*
 * Describes one mail attachment, read-only through getters: file name, type, int size, the MongoDB
 * id of the stored file, and the owning mail's id and times.
 */
package net.quarora.crm.data.model.email;

import java.io.Serializable;

public class Email2AndFroAtt implements Serializable{
	private String mailid;			//邮件id
	private String filename;		//文件名称
	private String filetype;		//文件类型
	private int filesize;			//文件大小
	private String mongoid;			//文件mongodb id
	private String receivedtime;	//接收时间
	private String senttime;		//发送时间
	
	public String getFilename() {
		return filename;
	}
	public String getFiletype() {
		return filetype;
	}
	public int getFilesize() {
		return filesize;
	}
	public String getMongoid() {
		return mongoid;
	}
	public String getMailid() {
		return mailid;
	}
	public String getReceivedtime() {
		return receivedtime;
	}
	public String getSenttime() {
		return senttime;
	}
}
