/*
 * Holds an in-memory list of team message records loaded from the local store through the DAO
 * fetched once in the constructor. Both syncUnreadList and loadMore insert their query results at
 * index 0. loadMore then reads that head element as the cursor for the next query of read
 * messages, so the two calls share one ordering and one list.
 */
package net.quarora.crm.data.service;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.CRMTeamDALEx;

public class CRMTeamMessageService {

	private List<CRMTeamDALEx> list = new ArrayList<CRMTeamDALEx>();
	private CRMTeamDALEx dao;

	public static CRMTeamMessageService service;

	/**
	 * Lazily created on the first call and reused after that; the public constructor can still
	 * make separate instances with their own lists.
	 */
	public static CRMTeamMessageService getInstance() {
		if (service == null)
			service = new CRMTeamMessageService();
		return service;
	}

	public CRMTeamMessageService() {
		dao = CRMTeamDALEx.get();
	}

	/**
	 * 拿到未读消息列表数据
	 * 
	 * @return 新增的未读消息数量
	 */
	public int syncUnreadList() {
		List<CRMTeamDALEx> tmp = dao.queryUnreadMsgs();
		// Prepending keeps the newest batch at the head, which is the element loadMore uses as its
		// cursor.
		list.addAll(0, tmp);
		return tmp.size();
	}

	public boolean isDataListEmpty() {
		return list.isEmpty();
	}

	/**
	 * 分页拿到已读记录
	 * 
	 * @return 增加了的记录数量
	 */
	public int loadMore() {
		String time = "";
		int indexId = -1;
		// On an empty list the query gets indexId -1 and an empty time instead of values taken
		// from a record.
		if (!isDataListEmpty()) {
			CRMTeamDALEx last = list.get(0);
			indexId = last.getIndexId();
			time = last.getXwsendertime();
		}
		List<CRMTeamDALEx> tmp = dao.queryReadMsgs(indexId, time);
		list.addAll(0, tmp);
		return tmp.size();
	}

	public List<CRMTeamDALEx> getList() {
		return list;
	}

	public void setList(List<CRMTeamDALEx> list) {
		this.list = list;
	}

	public void clearData() {
		this.list.clear();
	}
}
