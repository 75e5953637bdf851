/*
 * Posts a file id to the VCardInfo endpoint through HttpUtil directly, not through requestJson,
 * using the last stored account name and session id. It returns the raw string HttpUtil gives
 * back.
 */
package net.quarora.crm.data.entity.vcard;

import java.io.Serializable;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.VCardDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VCardInfoEntity extends ResponseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public VCardDALEx response_params;

	public String request(String fileId) {
		String eSendText = createArgs(fileId);
		String sServerErrorMessage = null;
		try {
			String szUserName = CrmAppContext.getInstance().getLastAccount();
			// The session string must parse as a UUID. A malformed or null value throws, the
			// exception is caught below, and request then returns null.
			String sGuid = CrmAppContext.getInstance().getLastSession();
			sServerErrorMessage = HttpUtil.interactPostWithServer(
					"http://crm.example:701/api/user/VCardInfo", eSendText, UUID.fromString(sGuid), szUserName, "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sServerErrorMessage;
	}

	private String createArgs(String fileId) {
		JSONObject josn = new JSONObject();
		try {
			josn.put("fileid", fileId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return josn.toString();
	}
}
