/*
 * Static wrappers for team work-record requests. Each method builds a new request entity and
 * returns whatever string its request call produces, with no parsing, retry or error mapping here.
 * Callers must read the returned string themselves and should call these off the main thread if
 * the entities do network work.
 */
package net.quarora.crm.data.service;

import net.quarora.crm.data.entity.crmteam.CRMTeamDownloadPhotoEntity;
import net.quarora.crm.data.entity.crmteam.CRMTeamInfoEntity;
import net.quarora.crm.data.entity.crmteam.CRMTeamListInfoEntity;
import net.quarora.crm.data.entity.crmteam.CRMTeamNewEntity;
import net.quarora.crm.data.entity.crmteam.CRMTeamUpdateStatusEntity;
import net.quarora.crm.data.entity.crmteam.ReceiverCRMTeamEntity;

public class CRMTeamService {

	public static String crmteamListInfo(String lastToken, String periodtime) {
		CRMTeamListInfoEntity entity = new CRMTeamListInfoEntity();
		return entity.request(lastToken, periodtime);
	}
	
	/**
	 * The whole id array is forwarded as one request, so a batch of offline status updates goes
	 * out in a single call.
	 */
	public static String crmteamOffLineUpdateStatus(String[] list) {
		CRMTeamUpdateStatusEntity entity = new CRMTeamUpdateStatusEntity();
		return entity.request(list);
	}
	
	public static String receiverCRMTeam(String lastToken, String staffId) {
		ReceiverCRMTeamEntity entity = new ReceiverCRMTeamEntity();
		return entity.request(lastToken, staffId);
	}

	public static String crmteamInfo(String workrecordid) {
		CRMTeamInfoEntity entity = new CRMTeamInfoEntity();
		return entity.request(workrecordid);
	}
	
	public static String crmteamNew(String workrecord) {
		CRMTeamNewEntity entity = new CRMTeamNewEntity();
		return entity.request(workrecord);
	}
	
	/**
	 * The source url and the destination name are passed through unchanged; where the file lands
	 * is up to the entity.
	 */
	public static String crmteamDownloadPhoto(String url,String destName) {
		CRMTeamDownloadPhotoEntity entity = new CRMTeamDownloadPhotoEntity();
		return entity.request(url, destName);
	}
}
