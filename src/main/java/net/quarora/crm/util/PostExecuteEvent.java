package net.quarora.crm.util;

/**
 * Called on the UI thread after a CommandTaskEvent has run its event.
 */
public interface PostExecuteEvent {
    void onPostExecute(int action);
}
