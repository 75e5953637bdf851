/*
 * Triggers the receive call with no parameters; createArgs yields an empty body, and request
 * returns the raw result of requestJson.
 */
package net.quarora.crm.data.entity.email;

import net.quarora.crm.data.entity.BaseResponseEntity;

public class EmailReceiveEntity extends BaseResponseEntity {

	@Override
	protected String makeUrl() {
		return "http://gateway.example:701/api/mail/receiveemail";
	}

	@Override
	protected String createArgs(Object... objs) {
		return "";
	}
	
	public String request() {
		return requestJson();
	}
}
