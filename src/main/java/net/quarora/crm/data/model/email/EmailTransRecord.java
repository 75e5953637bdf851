/*
 * Read-only record of one mail forwarding: the forwarder's work code and name, the source address
 * and the time.
 */
package net.quarora.crm.data.model.email;

import java.io.Serializable;

public class EmailTransRecord implements Serializable{
	private String workcode;		// 转发的工号
	private String username;		// 转发的工号对相的姓名
	private String fromuser;		// 转发的邮箱地址
	private String transfertime;	// 转发日期

	public String getWorkcode() {
		return workcode;
	}

	public String getUsername() {
		return username;
	}

	public String getFromuser() {
		return fromuser;
	}

	public String getTransfertime() {
		return transfertime;
	}
}
