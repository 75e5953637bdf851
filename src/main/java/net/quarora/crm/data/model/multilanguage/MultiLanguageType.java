package net.quarora.crm.data.model.multilanguage;

/**
 * 多语言类型，typeKey 与服务端语言列表（MoreLanguage/morelanglist）的 key 及多语言 json 的字段名一致
 */
public enum MultiLanguageType {

	CN("cn"),
	TW("tw"),
	EN("en");

	public String typeKey;

	MultiLanguageType(String typeKey) {
		this.typeKey = typeKey;
	}

	/**
	 * An unknown key gives null; no key at all (nothing chosen yet) gives the default, CN.
	 */
	public static MultiLanguageType match(String key) {
		if (key == null || key.length() == 0) {
			return CN;
		}
		for (MultiLanguageType type : values()) {
			if (type.typeKey.equalsIgnoreCase(key)) {
				return type;
			}
		}
		return null;
	}
}
