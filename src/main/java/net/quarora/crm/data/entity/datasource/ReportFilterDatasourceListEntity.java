/*
 * Queries a report engine data source for one instance and returns key, value and order rows. The
 * request always carries an empty Parameters object. The rows sit one level down, in data.data.
 */
package net.quarora.crm.data.entity.datasource;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportFilterDatasourceListEntity extends BaseResponseEntity {

	public TempData data;

	@Override
	protected String createArgs(Object... params) {
		String datasourceid = (String) params[0];
		String instid = (String)params[1];

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("DataSourceId", datasourceid);
			jsonObject.put("InstId", instid);
			jsonObject.put("Parameters", new JSONObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public String request(String datasourceid,String instid) {
		// As in the other list requests without a listener, the raw requestJson result is returned
		// and data is not set here.
		return requestJson(datasourceid, instid);
	}

	@Override
	protected String makeUrl() {
		return "http://api.server.example:701/api/ReportEngine/queryData";
	}

	public class TempData {
		public List<SourceModel> data;
	}

	public class SourceModel {
		private String dkey;
		private String dvalue;
		private String dorder;

		public String getDkey() {
			return dkey;
		}

		public String getDvalue() {
			return dvalue;
		}

		public String getDorder() {
			return dorder;
		}
	}
}
