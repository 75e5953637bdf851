package net.quarora.crm.cordova.event;

/**
 * The state of the hosting activity, so that actions only show UI while it is on top.
 */
public interface IEventActivityLifecycle extends IEvent {
    enum Status {OnCreate, OnTop, OnBackground, OnDestroy}

    Status getStatus();
}
