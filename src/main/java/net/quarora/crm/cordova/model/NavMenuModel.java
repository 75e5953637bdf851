package net.quarora.crm.cordova.model;

/**
 * A button of the page's navigation bar: its title and the JS function it calls.
 */
public class NavMenuModel {
	private String title;
	private String jsfun;

	public String getTitle() {
		return title;
	}

	public String getJsfun() {
		return jsfun;
	}
}
