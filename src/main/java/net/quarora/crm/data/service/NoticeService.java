/*
 * Static wrappers for notice requests: a list by token and category, one notice by id, and the top
 * notices. Each returns the raw response string.
 */
package net.quarora.crm.data.service;

import net.quarora.crm.data.entity.notice.NoticeInfoEntity;
import net.quarora.crm.data.entity.notice.NoticeListEntity;
import net.quarora.crm.data.entity.notice.NoticeTopEntity;

public class NoticeService {

	public static String getNoticeList(String lastToken, int category) {
		NoticeListEntity entity = new NoticeListEntity();
		return entity.request(lastToken, category);
	}
	
	public static String getNoticeInfo(String messageid) {
		NoticeInfoEntity entity = new NoticeInfoEntity();
		return entity.request(messageid);
	}

	public static String receiveTopNotices() {
		NoticeTopEntity entity = new NoticeTopEntity();
		return entity.request();
	}
}
