/*
 * Lets actions show a progress view with a message, then hide it.
 */
package net.quarora.crm.cordova.event;

public interface IEventProgressView extends IEvent {
    void show(String msg);

    void hide();
}
