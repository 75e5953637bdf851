/*
 * Serializable row with a record id and a map of column texts; the LinkedHashMap keeps insertion
 * order, so columns come back as they were put in.
 */
package net.quarora.crm.data.model.customizeform;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 统计列表的一行：itemId 为记录id，value 为各列的显示文字（"key1".."key4"）
 */
public class CustomizeFuncCountListItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemId;
	private Map<String, String> value = new LinkedHashMap<String, String>();

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public Map<String, String> getValue() {
		return value;
	}
}
