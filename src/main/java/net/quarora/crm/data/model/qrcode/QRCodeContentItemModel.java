/*
 * Parses one field of QR code content from JSON into a title, value, field name, edit and display
 * flags, field type and an optional list of choices. For choice fields the constructor finds the
 * display text for the current value. When no value is given and there is exactly one choice, it
 * selects that choice. The setters let the caller change the value, display text and edit flag
 * afterwards.
 */
package net.quarora.crm.data.model.qrcode;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QRCodeContentItemModel {

	public static final int FIELDTYPE_TEXT = 1;// 纯文本
	public static final int FIELDTYPE_EDITTEXT = 2;// 输入文本框
	public static final int FIELDTYPE_SELECT = 3;// 选择框

	private String title = "";
	private String value = "";
	private String fieldname = "";
	private int isneededit;
	private List<String> selectionValues = new ArrayList<String>();
	/**
	 * Stays null unless selectionlist has at least one entry, while selectionValues is always a
	 * list, possibly empty.
	 */
	private List<String> selectionKeys;
	private String showValue = "";
	private int fieldtype;
	private int isDisplay;

	public QRCodeContentItemModel(JSONObject object) {
		if (null != object) {
			title = object.optString("title");
			// A literal "null" text becomes empty, here and for value and fieldname.
			title = title.equals("null") ? "" : title;
			value = object.optString("value");
			value = value.equals("null") ? "" : value;
			fieldname = object.optString("fieldname");
			fieldname = fieldname.equals("null") ? "" : fieldname;
			isneededit = object.optInt("isneededit");
			fieldtype = object.optInt("fieldtype");
			isDisplay = object.optInt("isdisplay");
			JSONArray selectionArray = object.optJSONArray("selectionlist");
			if (null != selectionArray && selectionArray.length() > 0) {
				selectionKeys = new ArrayList<String>();
				for (int i = 0; i < selectionArray.length(); i++) {
					JSONObject selectionobject = selectionArray.optJSONObject(i);
					// Entries that are not objects are skipped for both lists, so keys and values
					// keep the same index.
					if (null != selectionobject) {
						String selectionkey = selectionobject.optString("fieldkey");
						String selectionvalue = selectionobject.optString("fieldvalue");
						selectionKeys.add(selectionkey.equals("null") ? "" : selectionkey);
						selectionValues.add(selectionvalue.equals("null") ? "" : selectionvalue);
						// value is compared with the key (fieldkey), and showValue takes the display
						// text. If several options match, the last one sets showValue.
						if (value.equals(selectionkey)) {
							showValue = selectionvalue;
						}
					}
				}

				// For example, an empty value and one choice {fieldkey "A", fieldvalue "Yes"} give
				// value "A" and showValue "Yes".
				if (TextUtils.isEmpty(value) && selectionKeys.size() == 1) {
					value = selectionKeys.get(0);
					showValue = selectionValues.get(0);
				}
			}
		}
	}

	/**
	 * Only 1 counts as displayed; a missing isdisplay reads as 0.
	 */
	public boolean isDisplay() {
		return isDisplay == 1;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public String getFieldname() {
		return fieldname;
	}

	public String getValue() {
		return value;
	}

	public boolean isNeedEdit() {
		return isneededit == 1;
	}

	public void setIsneededit(int isneededit) {
		this.isneededit = isneededit;
	}

	public List<String> getSelectionValues() {
		return selectionValues;
	}

	public List<String> getSelectionKeys() {
		return selectionKeys;
	}

	public String getShowValue() {
		return showValue;
	}

	public void setShowValue(String showValue) {
		this.showValue = showValue;
	}

	public int getFieldtype() {
		return fieldtype;
	}
}
