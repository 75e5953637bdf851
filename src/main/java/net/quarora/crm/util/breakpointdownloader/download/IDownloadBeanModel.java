package net.quarora.crm.util.breakpointdownloader.download;

import net.quarora.crm.data.dalex.DownloadBeanDALEx;

/**
 * A list item that can be downloaded through the DownloadManager.
 */
public interface IDownloadBeanModel {
    String getBeanId();

    /**
     * The stored download record of the item, or a new one built from it.
     */
    DownloadBeanDALEx getDownloadBean();
}
