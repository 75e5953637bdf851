/*
 * Queries a page of notices by keyword. The body sends the keyword and page index together with
 * fixed values: notice type 0, send status 1 and page size 20. request returns requestJson's raw
 * string, and TempData.pagedata holds the page's notice models.
 */
package net.quarora.crm.data.entity.notice;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.model.NoticeListModel;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListEntity extends BaseResponseEntity{

	@Override
	protected String makeUrl() {
		return "http://server.example:701/api/Notice/querymobnotice";
	}
	
	public String request(Object... args){
		return requestJson(args);
	}

	@Override
	protected String createArgs(Object... args) {
		// args[0] must be the keyword String and args[1] the Integer page index.
		String queryKey = (String)args[0];
		int pageIndex = (Integer)args[1];
		JSONObject json =new  JSONObject();
		try {
			json.put("noticetype",0);
			json.put("keyword", queryKey);
			json.put("pageindex", pageIndex);
			json.put("noticesendstatus", 1);
			json.put("pagesize", 20);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
	
	public TempData data;

	public class TempData{
		public List<NoticeListModel> pagedata;
	}
	
	
}
