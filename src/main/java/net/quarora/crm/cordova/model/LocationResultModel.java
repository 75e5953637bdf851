/*
 * Wraps a located position. The constructor leaves result at its default, false.
 */
package net.quarora.crm.cordova.model;

public class LocationResultModel {
	public boolean result;
	/**
	 * Null when locating failed.
	 */
	public LocationInfoModel info;

	public LocationResultModel(LocationInfoModel info) {
		this.info = info;
	}
}
