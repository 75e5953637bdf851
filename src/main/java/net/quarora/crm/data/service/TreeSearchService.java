/*
 * Name search over local tree data; queryDatasByName ignores treeType and queries products through
 * EntityProductDALEx.
 */
package net.quarora.crm.data.service;

import java.util.List;

import net.quarora.crm.data.dalex.basedata.EntityProductDALEx;
import net.quarora.crm.data.model.TreeSearchItemModel;

/**
 * 在本地树形基础数据中按名称搜索
 */
public class TreeSearchService {

	public enum TreeType {
		PRODUCT
	}

	public static List<TreeSearchItemModel> queryDatasByName(TreeType treeType, String name) {
		// PRODUCT is the only tree type
		return EntityProductDALEx.get().queryProductsByName(name);
	}
}
