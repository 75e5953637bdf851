/*
 * Static wrappers for adding, editing, deleting and listing connections. Each creates a new
 * request entity per call and returns its response string unchanged, so errors show up only in
 * that string.
 */
package net.quarora.crm.data.service;

import net.quarora.crm.data.entity.connection.ConnectionAddEntity;
import net.quarora.crm.data.entity.connection.ConnectionDeleteEntity;
import net.quarora.crm.data.entity.connection.ConnectionEditEntity;
import net.quarora.crm.data.entity.connection.ConnectionListEntity;

public class ConnectionService {

	/**
	 * All five values go through in the given order, so the argument order must match the entity's
	 * request signature.
	 */
	public static String addConnection(String mobile, String imgcode, String connectID, String validcode, String imgtype){
		ConnectionAddEntity entity = new ConnectionAddEntity();
		return entity.request(mobile, imgcode, connectID, validcode, imgtype);
	}
	
	public static String editConnection(String connectID,String alias,String businesscard){
		ConnectionEditEntity entity = new ConnectionEditEntity();
		return entity.request(connectID, alias, businesscard);
	}
	
	public static String deleteConnection(String connectID){
		ConnectionDeleteEntity entity = new ConnectionDeleteEntity();
		return entity.request(connectID);
	}
	
	/**
	 * Takes the same token and period pair as the other list requests in this package.
	 */
	public static String connectionList(String lastToken, String periodtime){
		ConnectionListEntity entity = new ConnectionListEntity();
		return entity.request(lastToken, periodtime);
	}

}
