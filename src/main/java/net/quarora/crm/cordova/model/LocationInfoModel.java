/*
 * Holds one position as three text fields. Note that toString puts latitude first, while the
 * constructor takes longitude first.
 */
package net.quarora.crm.cordova.model;

import android.text.TextUtils;

public class LocationInfoModel {
	public String longitude;
	public String latitude;
	public String address;

	public LocationInfoModel(String longitude, String latitude, String address) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.address = address;
	}

	/**
	 * The position text the map screens parse: "latitude;longitude;address".
	 */
	@Override
	public String toString() {
		// For longitude "120", latitude "30" and address "X", this gives "30;120;X".
		return TextUtils.join(";", new String[]{latitude, longitude, address});
	}
}
