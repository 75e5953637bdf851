package net.quarora.crm.cordova.event;

/**
 * A service the hosting activity offers to the plugin actions; actions look it up by its id
 * (CrmCordovaInterface.getEventById).
 */
public interface IEvent {
    String getEventId();
}
