/*
 * Lets a Cordova page show and hide the activity's loading indicator. show sets the message and
 * hide dismisses it, so each show should be paired with a hide.
 */
package net.quarora.crm.cordova.event.impl;

import net.quarora.crm.cordova.event.IEventProgressView;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

public class EventProgressViewImpl implements IEventProgressView {

    CrmCordovaInterface cordova;

    public EventProgressViewImpl(CrmCordovaInterface cordova) {
        this.cordova = cordova;
    }

    @Override
    public void show(String msg) {
        cordova.getActivity().loading(msg);
    }

    @Override
    public void hide() {
        cordova.getActivity().dismissLoading();
    }

    @Override
    public String getEventId() {
        return "IEventProgressView";
    }
}
