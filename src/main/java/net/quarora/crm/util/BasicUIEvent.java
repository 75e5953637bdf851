package net.quarora.crm.util;

/**
 * Work of a screen that UICore.eventTask runs off the UI thread; action is the event code given
 * to eventTask.
 */
public interface BasicUIEvent {
    void execute(int action, Object obj);
}
