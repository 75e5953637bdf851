/*
 * A text filter for mobile numbers: both constructors cap input at 11 characters and set a numeric
 * input type, so the edit field accepts digits.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import android.text.InputType;

import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

public class FilterMobileModel extends FilterTextModel {

	public static final int Type_MobilPhone = 10;

	public FilterMobileModel(String filterid, String label) {
		super(filterid, label);
		setMaxLength(11);
		setEditTextInputType(InputType.TYPE_CLASS_NUMBER);
	}

	public FilterMobileModel(FieldFilterDesModel data) {
		super(data);
		setMaxLength(11);
		setEditTextInputType(InputType.TYPE_CLASS_NUMBER);
	}
}
