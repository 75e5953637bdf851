/*
 * Builds the request that looks up field relations for one data source id and exposes the parsed
 * mapping through getData and setData.
 */
package net.quarora.crm.data.entity.datasource;

import net.quarora.crm.data.entity.BaseResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSourceEntityMappingEntity extends BaseResponseEntity {

	/**
	 * Nothing here assigns this, so it holds a value only after setData or external population.
	 */
	private DataSourceEntityMapModel data;

	@Override
	protected String createArgs(Object... params) {
		String datasourceId = (String) params[0];
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("datasourceid", datasourceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	protected String makeUrl() {
		return "http://api.server.example:701/api/DataSource/getfieldrelation";
	}

	public DataSourceEntityMapModel getData() {
		return data;
	}

	public void setData(DataSourceEntityMapModel data) {
		this.data = data;
	}

	public class DataSourceEntityMapModel {
		private String entityid;

		public String EntityId() {
			return entityid;
		}
	}
}
