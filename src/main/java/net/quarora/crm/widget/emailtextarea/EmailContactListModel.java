package net.quarora.crm.widget.emailtextarea;

import java.io.Serializable;

/**
 * One mail recipient: display name, address and the user id it came from.
 */
public class EmailContactListModel implements Serializable {

	private String name;
	private String address;
	private String userid;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
