/*
 * Serializable holder for a key and a jsfun string, both set only in the constructor; getObserver
 * returns the key.
 */
package net.quarora.crm.cordova.model;

import java.io.Serializable;

public class ObserverModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String jsfun;
	private String key;

	public ObserverModel(String key, String jsfun) {
		this.jsfun = jsfun;
		this.key = key;
	}

	public String getJsfun() {
		return jsfun;
	}

	public String getObserver() {
		return key;
	}
}
