package net.quarora.crm.util;

/**
 * Called on the UI thread before a CommandTaskEvent runs its event.
 */
public interface PreExecuteEvent {
    void onPreExecute(String hint);
}
