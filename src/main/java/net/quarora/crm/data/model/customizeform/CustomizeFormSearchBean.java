/*
 * Collects list-query settings and serializes them into a nested JSON request string.
 */
package net.quarora.crm.data.model.customizeform;

import java.util.List;

import net.quarora.crm.widget.listview.ListPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeFormSearchBean {
	
	public ListPage page;
	public String keyWords;
	public String dataright;
	public int reduceflag = 1;
	public String entityId;
	public String order;
	/**
	 * page must be set before this is called. keyWords is stored under the key named by keyTag,
	 * and duplicateIds is added only when it is non-null. A JSONException is printed, and the
	 * partly built object is still returned.
	 */
	public String generateArgs(){
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("entityId", entityId);
			obj.put("reduceflag",reduceflag);
			
			JSONObject data = new JSONObject();
			if (duplicateIds!=null) {
	        	JSONArray duplicateIdsJason = new JSONArray(duplicateIds);
	        	data.put("duplicateIds",duplicateIdsJason);
			}
			data.put("pageIndex", page.getPageIndex());
			data.put("pageSize", page.getPagePiece());
			data.put(keyTag, keyWords);
			data.put("dataright", dataright);
			data.put("orderBy", order);
			obj.put("queryData",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return obj.toString();
	}

	public List<String> duplicateIds;

	public String keyTag;
    
}
