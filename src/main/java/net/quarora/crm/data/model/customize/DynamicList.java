/*
 * Serializable page wrapper whose only field, pagedata, holds the page's DynamicItem entries and
 * has a getter but no setter.
 */
package net.quarora.crm.data.model.customize;

import java.io.Serializable;
import java.util.List;

/**
 * 动态列表的一页（dynamic/getdynamiclist 的 data）
 */
public class DynamicList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<DynamicItem> pagedata;

	public List<DynamicItem> getPagedata() {
		return pagedata;
	}
}
