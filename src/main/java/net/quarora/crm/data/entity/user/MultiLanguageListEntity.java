/*
 * Downloads the list of available languages. The request body is an empty JSON object, and on
 * success the parsed entries are saved or updated through LanguageTypeDALEx.
 */
package net.quarora.crm.data.entity.user;

import java.util.List;

import net.quarora.crm.data.dalex.basedata.LanguageTypeDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONObject;

public class MultiLanguageListEntity extends BaseResponseEntity {

	private List<LanguageTypeDALEx> data;

	public String request() {
		String response = requestJson();
		return handleResponse(response, new OnResponseListener<MultiLanguageListEntity>() {
			@Override
			public void onSuccess(String message, MultiLanguageListEntity response) {
				// A reply with no data saves nothing, and errors and timeouts leave the stored
				// languages unchanged.
				if (response.data != null)
					LanguageTypeDALEx.get().saveOrUpdate(response.data);

			}

			@Override
			public void onError(int errorcode, String errormessage) {

			}

			@Override
			public void onTimeout() {

			}
		});
	}

	@Override
	protected String createArgs(Object... params) {
		JSONObject json = new JSONObject();
		return json.toString();
	}

	@Override
	protected String makeUrl() {
		return "http://crm.example:701/api/MoreLanguage/morelanglist";
	}
}
