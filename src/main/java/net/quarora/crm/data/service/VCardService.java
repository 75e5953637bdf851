/*
 * vcard passes the collection name and file id to a new VCardEntity and returns its request
 * result.
 */
package net.quarora.crm.data.service;

import net.quarora.crm.data.entity.vcard.VCardEntity;

/**
 * 名片识别，返回原始 json
 */
public class VCardService {

	public static String vcard(String collectionName, String fileId) {
		VCardEntity entity = new VCardEntity();
		return entity.request(collectionName, fileId);
	}
}
