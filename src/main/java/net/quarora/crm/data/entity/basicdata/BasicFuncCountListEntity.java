/*
 * Requests one page of rows for a given AnaFuncId and returns the raw reply. BasicFieldData and
 * its nested classes describe the expected reply: column mappings plus page records, each with an
 * id and a list of detail values.
 */
package net.quarora.crm.data.entity.basicdata;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicFuncCountListEntity extends BaseResponseEntity{
	 public BasicFieldData data;
		@Override
		protected String createArgs(Object... params) {
			// Expects params as a String id and then an int page index. A different order or type
			// throws ClassCastException.
			String anaFuncId = (String) params[0];
			int pageIndex = (int) params[1];
			JSONObject object = new JSONObject();
			try {
				object.put("AnaFuncId", anaFuncId);
				object.put("PageIndex", pageIndex);
				// The page size is fixed at 20 rows per request.
				object.put("PageSize",20);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    return object.toString();
		}
        public String request(Object... params){
        	return requestJson(params);
        }
        public class BasicFieldData {
        	public List<Columns> columns;
        	public List<Pagedata> pagedata;
		}
        public class Columns{
        	public String columnmap;
        }
        public class Pagedata{
        	public Record record;
        }
        public class Record{
        	public String id;
        	public List<Object> detail;
        }


		@Override
		protected String makeUrl() {
			return "http://crm.example:701/api/basicdata/funccountlist";
		}
}
