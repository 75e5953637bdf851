/*
 * Builds a data-source description from a loosely typed map: it pulls out the datasourceapi string
 * and the Type number, and keeps the whole map as the argument.
 */
package net.quarora.crm.widget.expandfield.protocol;

import java.util.Map;

public class DataSourceModel {

	public static final String DataSource = "datasource";
	public static final String DATASOURCEAPI = "datasourceapi";
	public static final String TYPE = "Type";

	private String datasourceapi;//数据源url
	private int type;
	private Map<String,Object> argument;// 参数

	/**
	 * A null or empty map leaves the api null, the type 0 and the argument null. The Type value
	 * must be an Integer, because the cast unboxes it.
	 */
	public DataSourceModel(Map<String,Object> map){
		if (map == null || map.size() == 0) return;
        if (map.get(DATASOURCEAPI) != null){
            this.datasourceapi = (String) map.get(DATASOURCEAPI);
        }
        if (map.get(TYPE) != null){
			this.type = (int) map.get(TYPE);
		}
		// The argument map still holds the datasourceapi and Type entries as well.
		this.argument = map;
	}

	public String getDatasourceapi() {
		return datasourceapi;
	}

	public void setDatasourceapi(String datasourceapi) {
		this.datasourceapi = datasourceapi;
	}

	public Map<String, Object> getArgument() {
		return argument;
	}

	public void setArgument(Map<String, Object> argument) {
		this.argument = argument;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
