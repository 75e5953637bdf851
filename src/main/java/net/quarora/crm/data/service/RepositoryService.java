/*
 * Each call builds a new entity and returns its request result as a String. repositoryList
 * forwards entity, business and folder ids plus datacategory, and DownloadWriteBack forwards one
 * document id.
 */
package net.quarora.crm.data.service;

import net.quarora.crm.data.entity.repository.DownloadWriteBackEntity;
import net.quarora.crm.data.entity.repository.RepositoryEntity;

/**
 * 知识库（文档）
 */
public class RepositoryService {

	public String repositoryList(String entityid, String businessid, String folderId, int datacategory) {
		RepositoryEntity entity = new RepositoryEntity();
		return entity.request(entityid, businessid, folderId, datacategory);
	}

	/**
	 * 回写下载次数
	 */
	public String DownloadWriteBack(String documentId) {
		DownloadWriteBackEntity entity = new DownloadWriteBackEntity();
		return entity.request(documentId);
	}
}
