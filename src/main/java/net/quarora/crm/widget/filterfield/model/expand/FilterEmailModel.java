/*
 * A text filter for email fields: both constructors set the maximum input length to 50.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

public class FilterEmailModel extends FilterTextModel {
	public static final int Type_Email = 11;

	public FilterEmailModel(String filterid, String label) {
		super(filterid, label);
		setMaxLength(50);
	}

	public FilterEmailModel(FieldFilterDesModel fieldfilter) {
		super(fieldfilter);
		setMaxLength(50);
	}

}
