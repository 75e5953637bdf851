/*
 * A text filter for location fields that adds nothing to FilterTextModel except its type code.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

public class FilterLocationModel extends FilterTextModel {

	public static final int Type_Location = 14;

	public FilterLocationModel(String filterid, String label) {
		super(filterid, label);
	}

	public FilterLocationModel(FieldFilterDesModel data) {
		super(data);
	}
}
