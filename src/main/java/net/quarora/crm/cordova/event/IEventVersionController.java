package net.quarora.crm.cordova.event;

/**
 * Checks that the files of the business plugin are installed under CrmAppContext.PLUGINPATH.
 */
public interface IEventVersionController extends IEvent {
    interface OnInstallListener {
    }

    boolean checkPluginExsit();

    boolean installPlugin(OnInstallListener listener);

    boolean checkPageExsit(String path);
}
