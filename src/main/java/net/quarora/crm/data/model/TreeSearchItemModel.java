/*
 * Stores a tree search result's attributes in a string map keyed by the KEY_ constants, and
 * setValue can add keys beyond those constants.
 */
package net.quarora.crm.data.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TreeSearchItemModel implements Serializable{

	public static final String KEY_NODEID = "nodeid";
	public static final String KEY_NODENAME = "nodename";
	public static final String KEY_NODECODE = "nodecode";
	public static final String KEY_PNODEID = "pnodeid";
	public static final String KEY_PNODENAME = "pnodename";
	
	private Map<String, String> values=new HashMap<String, String>();
	
	/**
	 * Fills only nodeid and nodename, so getValue returns null for the other constants until
	 * setValue is called.
	 */
	public TreeSearchItemModel(String nodeid,String nodename) {
		values.put(KEY_NODEID, nodeid);
		values.put(KEY_NODENAME, nodename);
	}
	
	public void setValue(String key,String value) {
		values.put(key, value);
	}
	
	public String getValue(String key) {
		return values.get(key);
	}
	
	public String getNodeId(){
		return values.get(KEY_NODEID);
	}
	
	public String getNodeName(){
		return values.get(KEY_NODENAME);
	}
	

}
