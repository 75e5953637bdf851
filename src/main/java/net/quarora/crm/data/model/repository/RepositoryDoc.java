/*
 * Wraps a stored document record for list display and for the breakpoint downloader. Display
 * getters read the wrapped record, and the icon is resolved lazily from the file suffix through
 * DocType. Download state and the download bean come from the stored download record when one
 * exists for the document id; otherwise getDownloadBean builds a new, unsaved bean from the
 * document's fields.
 */
package net.quarora.crm.data.model.repository;

import android.os.Environment;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreFileUtils;
import net.quarora.crm.data.dalex.DocumentDALEx;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.util.breakpointdownloader.download.IDownloadBeanModel;

public class RepositoryDoc extends RepositoryFile<DocumentDALEx> implements IDownloadBeanModel{
    private int mProgress = 0;
    /**
     * -1 marks the icon as not yet resolved; getIconResId fills it on first call.
     */
    private int mIconResId = -1;

    public RepositoryDoc(DocumentDALEx dalex) {
        super(dalex);
    }

    public int getIconResId() {
        if (mIconResId == -1) {
            loadIconResId();
        }
        return mIconResId;
    }

    public boolean isDir() {
        return false;
    }

    public String getDocumentName() {
        return mDalex.getFilename();
    }

    public String getUpdateTime() {
        // Keeps the text before the first space, so a value of the form "day time" returns the day
        // part. A value with no space is returned whole.
        return mDalex.getRecupdated().split(" ")[0];
    }

    public String getSize() {
        return CoreFileUtils.getFormatDataSize(mDalex.getFilelength());
    }

    public int getDownloadCount() {
        // Reads the count from a fresh lookup by document id rather than from the wrapped record.
        // If no record is found it returns 0.
        DocumentDALEx dalex = (DocumentDALEx) DocumentDALEx.get().findById(mDalex.getDocumentid());
        return dalex == null ? 0 : dalex.getDownloadcount();
    }

    public int getPraiseCount() {
        return 0;
    }

    /**
     * Returns 0 when no download record exists for this document id.
     */
    public int getDownloadState(){
        if (DownloadBeanDALEx.get().isExist(mDalex.getDocumentid())) {
            DownloadBeanDALEx dalEx =  DownloadBeanDALEx.get().queryById(mDalex.getDocumentid());
            return dalEx.getDownloadstate();
        }
          return 0;
    }


    public String getUploader() {
        return mDalex.getReccreatorname();
    }

    public String getEntityId() {
        return mDalex.getEntityid();
    }
    private void loadIconResId() {
        mIconResId = DocType.ofType(CoreFileUtils.getFileSuffixes(mDalex.getFilename())).getResId();
    }
    @Override
    public String getBeanId() {
        return mDalex.getDocumentid();
    }


    @Override
    public DownloadBeanDALEx getDownloadBean() {
        // A stored bean is returned as is. Otherwise a new bean is filled from the document. The
        // file id serves as its url, and the target path is the external storage directory joined
        // with the repository folder name.
        if (DownloadBeanDALEx.get().isExist(mDalex.getDocumentid())) {
            return   DownloadBeanDALEx.get().queryById(mDalex.getDocumentid());
        }
        DownloadBeanDALEx dalEx = new DownloadBeanDALEx();
        dalEx.setBeanId(mDalex.getDocumentid());
        dalEx.setXwname(mDalex.getFilename());
        dalEx.setXwurl(mDalex.getFileid());
        dalEx.setXwextension(CoreFileUtils.getFileSuffixes(mDalex.getFilename()));
        dalEx.setXwuploadtime(mDalex.getRecupdated());
        dalEx.setXwsize(mDalex.getFilelength() + "");
        dalEx.setXwdownloadcount(mDalex.getDownloadcount());
        dalEx.setPath(Environment.getExternalStorageDirectory().toString()+"/"+CrmAppContext.REPOSITORYPATH);
        return dalEx;

    }
}
