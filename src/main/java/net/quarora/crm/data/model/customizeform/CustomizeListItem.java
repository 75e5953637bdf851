package net.quarora.crm.data.model.customizeform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.quarora.crm.data.dalex.basedata.EntityListConfigDALEx;

/**
 * 列表的一行：itemId 为记录id，value 为列表样式要显示的值（"headicon"、"key1".."key5" 等），
 * keyValue 为另一组按同样的键保存的值（如树节点的编码）
 */
public class CustomizeListItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemId;
	private Map<String, String> value = new LinkedHashMap<String, String>();
	private Map<String, String> keyValue = new LinkedHashMap<String, String>();

	/**
	 * The display keys, in field order, of a list style: styles 100-199 show the head icon, so
	 * their first field goes to "headicon" and the rest to "key1", "key2", ...; other styles put
	 * every field in "key1", "key2", .... For example style 101 with 3 fields gives
	 * [headicon, key1, key2] and style 201 gives [key1, key2, key3].
	 */
	public static List<String> getCustomizeListKeysByStyleId(int styleId, int count) {
		boolean icon = styleId >= EntityListConfigDALEx.Icon_Type_Style0 && styleId < EntityListConfigDALEx.STYLE_WITHOUT_HEADICON;
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			if (icon) {
				keys.add(i == 0 ? "headicon" : "key" + i);
			} else {
				keys.add("key" + (i + 1));
			}
		}
		return keys;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public Map<String, String> getValue() {
		return value;
	}

	/**
	 * Replaces the map itself; the keyed overload adds to whichever map is current.
	 */
	public void setValue(Map<String, String> value) {
		this.value = value;
	}

	public void setValue(String key, String value) {
		this.value.put(key, value);
	}

	public Map<String, String> getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(Map<String, String> keyValue) {
		this.keyValue = keyValue;
	}
}
