/*
 * Holds one button's title, service URL and action type, read from a JSON object or given
 * directly; the action type is compared against the three constants.
 */
package net.quarora.crm.data.model.qrcode;

import org.json.JSONObject;

public class QRCodeButtonModel {
	public static final int ACTIONTYPE_CLOSEALL = 1;//关闭自身所有弹窗
	public static final int ACTIONTYPE_CLOSEDIALOG = 2;//关闭自身弹窗
	public static final int ACTIONTYPE_CALLSERVICE = 3;//调用服务

	private String title;
	private String serviceurl;
	private int actiontype;

	/**
	 * Missing keys give an empty title and URL and an action type of 0, which matches none of the
	 * constants.
	 */
	public QRCodeButtonModel(JSONObject object) {
		title = object.optString("title");
		serviceurl = object.optString("serviceurl");
		actiontype = object.optInt("actiontype");
	}

	public QRCodeButtonModel(String title, String serviceurl, int actiontype) {
		super();
		this.title = title;
		this.serviceurl = serviceurl;
		this.actiontype = actiontype;
	}

	public String getTitle() {
		return title;
	}

	public String getServiceurl() {
		return serviceurl;
	}

	public int getActiontype() {
		return actiontype;
	}

}
