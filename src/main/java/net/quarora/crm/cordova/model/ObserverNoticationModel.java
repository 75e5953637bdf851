/*
 * Pairs an observer name with the JSON text of a notification. The constructor sets both once and
 * only getters read them; Serializable lets the pair be passed as a whole.
 */
package net.quarora.crm.cordova.model;

import java.io.Serializable;

public class ObserverNoticationModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String observer;
	/**
	 * The data of the notification as a JSON string.
	 */
	private String params;

	public ObserverNoticationModel(String observer, String params) {
		this.observer = observer;
		this.params = params;
	}

	public String getObserver() {
		return observer;
	}

	public String getParams() {
		return params;
	}
}
