/*
 * Lets actions add ObserverModel lists and post ObserverNoticationModel notifications through the
 * host; register and unregister take no arguments and return nothing.
 */
package net.quarora.crm.cordova.event;

import java.util.List;

import net.quarora.crm.cordova.model.ObserverModel;
import net.quarora.crm.cordova.model.ObserverNoticationModel;

public interface IEventObverser extends IEvent {
    void addObservers(List<ObserverModel> observers);

    void postObserverNotification(ObserverNoticationModel model);

    void registerObversers();

    void unregisterObversers();
}
