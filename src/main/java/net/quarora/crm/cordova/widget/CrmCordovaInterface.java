package net.quarora.crm.cordova.widget;

import net.quarora.crm.cordova.event.IEvent;
import net.quarora.crm.ui.CrmCordovaActivity;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

/**
 * The host of a hybrid page as the plugin actions see it: its activity, its web view and the
 * events (services) it registers by id.
 */
public interface CrmCordovaInterface extends CordovaInterface {
    @Override
    CrmCordovaActivity getActivity();

    CordovaWebView getWebView();

    void loadUrl(String url);

    /**
     * Runs a JS statement in the page.
     */
    void sendJavaScript(String statement);

    /**
     * The registered event with this id (IEventNavMenu, IEventPhoto, ...), or null.
     */
    IEvent getEventById(String id);
}
