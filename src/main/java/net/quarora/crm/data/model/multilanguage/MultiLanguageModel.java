package net.quarora.crm.data.model.multilanguage;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一个名称的多语言取值，如 {"cn":"客户","tw":"客戶","en":"Customer"}；字段名即 MultiLanguageType 的 typeKey，Gson 也按此绑定
 */
public class MultiLanguageModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cn;
	private String tw;
	private String en;

	public MultiLanguageModel(JSONObject jsonObject) {
		cn = jsonObject.optString(MultiLanguageType.CN.typeKey);
		tw = jsonObject.optString(MultiLanguageType.TW.typeKey);
		en = jsonObject.optString(MultiLanguageType.EN.typeKey);
	}

	/**
	 * The value for the type, or null for a null type.
	 */
	public String getValueByLanguageType(MultiLanguageType type) {
		if (type == null) {
			return null;
		}
		switch (type) {
			case TW:
				return tw;
			case EN:
				return en;
			default:
				return cn;
		}
	}
}
