/*
 * Serializable row shared by mail, attachment and transfer entries. type decides what each generic
 * field key1 to key4 holds, so callers must branch on type before reading them.
 */
package net.quarora.crm.data.model.email;

import java.io.Serializable;

/**
 * 往来列表的一行。type 0 邮件：key1 主题、key2 时间；1 附件：key1 文件名、key2 时间、size 大小；
 * 2 转移记录：key1 工号、key2 时间、key3 用户名、key4 来自
 */
public class Email2AndFro implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String key1;
	private String key2;
	private String key3;
	private String key4;
	/**
	 * Only the attachment type gives size a meaning; on other rows it stays 0 unless set.
	 */
	private int size;
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey1() {
		return key1;
	}

	public void setKey1(String key1) {
		this.key1 = key1;
	}

	public String getKey2() {
		return key2;
	}

	public void setKey2(String key2) {
		this.key2 = key2;
	}

	public String getKey3() {
		return key3;
	}

	public void setKey3(String key3) {
		this.key3 = key3;
	}

	public String getKey4() {
		return key4;
	}

	public void setKey4(String key4) {
		this.key4 = key4;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
