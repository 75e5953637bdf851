/*
 * Holds one Hashtable reference; the wrapper is Serializable, but the values placed in the table
 * must be serializable too for serialization to succeed.
 */
package net.quarora.crm.data.model.reportfilter;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * 报表筛选条件的表，包装成 Serializable 以便在页面之间传递
 */
public class ReportFilterSerializableHashTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private Hashtable<String, Object> table;

	public Hashtable<String, Object> getTable() {
		return table;
	}

	public void setTable(Hashtable<String, Object> table) {
		this.table = table;
	}
}
