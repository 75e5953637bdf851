/*
 * Serializable bean with public fields; controltype is an int whose values this class does not
 * define.
 */
package net.quarora.crm.data.model;

import java.io.Serializable;

/**
 * 列表模板中的一项：显示哪个字段（fieldname）、标签和控件类型
 */
public class TemplateContentModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public String fieldname;
	public String fieldlabel;
	public int controltype;
}
