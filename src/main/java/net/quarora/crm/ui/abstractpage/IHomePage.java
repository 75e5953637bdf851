package net.quarora.crm.ui.abstractpage;

/**
 * The home screen; it registers itself in CrmObjectCache so that app-wide logic (session
 * failure, language switch) can tell whether it is open.
 */
public interface IHomePage {
    void register(IHomePage activity);
}
