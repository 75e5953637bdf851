package net.quarora.crm.cordova.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The file name: file id and extension.
	 */
	public String id;
	public String path;

	public PhotoModel(String id, String path) {
		this.id = id;
		this.path = path;
	}
}
