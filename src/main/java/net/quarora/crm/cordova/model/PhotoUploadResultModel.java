/*
 * Adds public url and uploadResult fields to PhotoModel; the constructor leaves them at null and
 * false.
 */
package net.quarora.crm.cordova.model;

public class PhotoUploadResultModel extends PhotoModel {
	private static final long serialVersionUID = 1L;
	public String url;
	public boolean uploadResult;

	public PhotoUploadResultModel(String path, String md5) {
		super(path, md5);		
	}
}
