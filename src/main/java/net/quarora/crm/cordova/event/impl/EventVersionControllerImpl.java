/*
 * Checks whether the current plugin's files are on the device under the plugin root.
 * checkPluginExsit first makes sure the root exists, creating it and unpacking a bundled base
 * package from the app assets on first use. It then reports whether the plugin's package folder
 * holds any files. checkPageExsit tests for a single page file inside that folder.
 */
package net.quarora.crm.cordova.event.impl;

import android.content.Context;

import java.io.File;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.cordova.event.IEventVersionController;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.data.dalex.PluginDALEx;
import net.quarora.crm.task.UnZipTask;

public class EventVersionControllerImpl implements IEventVersionController {

    String pathRoot;
    Context context;
    PluginDALEx plugin;

    public EventVersionControllerImpl(Context context,PluginDALEx plugin) {
        this.context = context;
        this.plugin = plugin;
    }

    @Override
    public boolean checkPluginExsit() {
        checkRoot();
        return checkPluginFileExsit();
    }

    @Override
    public boolean installPlugin(OnInstallListener listener) {

        plugin.getPluginpkg();

        return false;
    }

    private void checkRoot(){

        String pluginRoot = CrmAppContext.PLUGINPATH;
        File fileRoot = new File(pluginRoot);
        // The base package is unpacked only when the root is newly created; an existing root, even
        // an empty one, is left as is.
        if ( !fileRoot.exists()){
            fileRoot.mkdirs();

            initBase();
        }
    }

    private boolean checkPluginFileExsit(){
        String pluginpkg = plugin.getPluginpkg();
        File dir = new File(CrmAppContext.PLUGINPATH + "/" + pluginpkg);
        if (!(dir.exists() || dir.isDirectory())){
            return false;
        }
        File[] listFiles = dir.listFiles();
        // A folder with no entries counts as not installed.
        return listFiles.length != 0;
    }

    private void initBase(){

        String pluginRoot = CrmAppContext.PLUGINPATH;
        try {
            UnZipTask.unZipFromAsset(context, "plugin/PluginWidgetBase.zip", pluginRoot,true);
        } catch (Exception e) {
            e.printStackTrace();
            // On any unpacking failure the whole root is deleted, so the next check creates it and
            // tries the unpack again.
            CoreFileUtils.deleteFile(new File(pluginRoot));
        }
    }

    @Override
    public boolean checkPageExsit(String path) {
        String pluginpkg = plugin.getPluginpkg();
        // path is relative to the plugin's folder; for example, index.html checks
        // PLUGINPATH/pkg/index.html.
        return new File(CrmAppContext.PLUGINPATH + "/" + pluginpkg + "/" + path).exists();
    }

    @Override
    public String getEventId() {
        return "IEventVersionController";
    }
}
