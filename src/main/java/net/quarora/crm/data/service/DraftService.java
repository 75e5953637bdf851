/*
 * Static wrappers that list drafts and delete a list of drafts by id, each returning the raw
 * response.
 */
package net.quarora.crm.data.service;

import java.util.List;

import net.quarora.crm.data.entity.draft.DraftListEntiry;
import net.quarora.crm.data.entity.draft.DraftsDeleteEntiry;

public class DraftService {

	/**
	 * 请求草稿箱列表
	 */
	public static String requestDrafts() {
		DraftListEntiry entity = new DraftListEntiry();
		return entity.request();
	}
	
	/**
	 * 删除草稿箱列表
	 */
	public static String deleteDrafts(List<String> drafts) {
		DraftsDeleteEntiry entity = new DraftsDeleteEntiry();
		return entity.request(drafts);
	}


}
