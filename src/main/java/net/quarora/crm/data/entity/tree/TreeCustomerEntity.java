/*
 * Requests customer relations for one customer. request forwards its arguments to requestJson and
 * returns that result unparsed, and createArgs sends only the first argument, a customer id
 * string, as custid.
 */
package net.quarora.crm.data.entity.tree;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class TreeCustomerEntity extends BaseResponseEntity {

	public String request(Object... params) {
		return this.requestJson(params);
	}

	@Override
	protected String createArgs(Object... params) {

		String custId = (String) params[0];
		JSONObject json = new JSONObject();
		try {
			json.put("custid", custId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	protected String makeUrl() {
		return "http://crm.example:701/api/Customer/querycustrel";
	}
}
