/*
 * Adapts a stored business document record for list display and for the breakpoint downloader.
 * Getters read the wrapped record, and the icon is resolved once and cached. Download state comes
 * from the download table, keyed by the document id. getBeanId and getDownloadBean use that same
 * id, so a bean built here matches the stored record on later lookups.
 */
package net.quarora.crm.data.model;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDocumentDALEx;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.data.model.repository.DocType;
import net.quarora.crm.util.breakpointdownloader.download.IDownloadBeanModel;

/**
 * 类描述：单据DAL 实体类对应的model类
 */
public class BizDocument implements IDownloadBeanModel {
    private BizDocumentDALEx mDocument;
    /**
     * -1 means "not loaded yet"; getIconResId fills it on first use from the file extension.
     */
    private int mIconResId = -1; // Icon 的资源Id

    public BizDocument(BizDocumentDALEx document) {
        this.mDocument = document;
    }

    public String getFileId() {
        // Only this getter guards against a null record; the others read mDocument directly.
        if (mDocument == null) {
            return null;
        }
        return mDocument.getFileId();
    }

    public String getUploader() {
        return mDocument.getXwuploadname();
    }

    public int getIconResId() {
        if (mIconResId == -1) {
            loadIconResId();
        }
        return mIconResId;
    }

    /**
     * 获取图标的资源id
     */
    private void loadIconResId() {
        mIconResId = DocType.ofType(mDocument.getXwextension()).getResId();
    }

    public String getDocumentName() {
        return mDocument.getXwtitle();
    }

    public String getUpdateTime() {
        // Keeps the text before the first space, so a value "D T" yields "D". With no space, the
        // whole string is returned.
        String date = mDocument.getXwuploadtime();
        String datearr[] = date.split(" ");
        return datearr[0];
    }

    public String getSize() {
        return mDocument.getUnitedSize();
    }

    public int getDownloadCount() {
        return mDocument.getXwdownloadcount();
    }

    public int getDownloadState() {
        // Returns the stored state when a download record exists for this document id, otherwise
        // 0.
        if (DownloadBeanDALEx.get().isExist(mDocument.getXwdocumentid())) {
            return DownloadBeanDALEx.get().queryById(mDocument.getXwdocumentid()).getDownloadstate();
        }
        return 0;
    }

    @Override
    public String getBeanId() {
        return mDocument.getXwdocumentid();
    }

    @Override
    public DownloadBeanDALEx getDownloadBean() {
        // Returns the stored bean if one exists. Otherwise it copies the document's fields into a
        // new bean whose path is CrmAppContext.BIZDOCPATH, and this method does not save that
        // bean.
        if (DownloadBeanDALEx.get().isExist(mDocument.getXwdocumentid())) {
            return DownloadBeanDALEx.get().queryById(mDocument.getXwdocumentid());
        }
        DownloadBeanDALEx bean = new DownloadBeanDALEx();
        bean.setBeanId((mDocument.getXwdocumentid()));
        bean.setXwname(mDocument.getXwtitle());
        bean.setXwurl(mDocument.getXwurl());
        bean.setXwextension(mDocument.getXwextension());
        bean.setXwuploader(mDocument.getXwuploader());
        bean.setXwuploadname(mDocument.getXwuploadname());
        bean.setXwuploadtime(mDocument.getXwuploadtime());
        bean.setXwsize(mDocument.getXwsize());
        bean.setXwdownloadcount(mDocument.getXwdownloadcount());
        bean.setPath(CrmAppContext.BIZDOCPATH);
        return bean;
    }
}
