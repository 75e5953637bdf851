/*
 * Wraps a stored repository folder as a navigable directory. It lists its child folders and
 * documents and counts them through the folder and document data-access singletons.
 */
package net.quarora.crm.data.model.repository;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.DocumentDALEx;
import net.quarora.crm.data.dalex.RepositoryFolderDALEx;
import net.quarora.crm.widget.repository.NavigateAble;

public class RepositoryDir extends RepositoryFile<RepositoryFolderDALEx> implements NavigateAble {


    public RepositoryDir(RepositoryFolderDALEx dalex) {
        super(dalex);
    }

    /**
     * Folders are added before documents. The search key is passed only to the document query, so
     * every child folder is listed whatever the key.
     */
    public List<RepositoryFile> loadChildFiles(String searchKey) {
        List<RepositoryFile> files = new ArrayList<RepositoryFile>();
        List<RepositoryFolderDALEx> tmpDirs = RepositoryFolderDALEx.get().queryDirChildFiles(mDalex.getFolderid());
        List<DocumentDALEx> tmpDocs = DocumentDALEx.get().queryDocChildFiles(mDalex, searchKey);
        for (RepositoryFolderDALEx dalex : tmpDirs) {
            files.add(new RepositoryDir(dalex));
        }
        for (DocumentDALEx docDalex : tmpDocs) {
            files.add(new RepositoryDoc(docDalex));
        }
        return files;
    }

    @Override
    public String getNavigateLabel() {
        return mDalex.getFoldername();
    }

    public String getFolderid() {
        return mDalex.getFolderid();
    }

    public String getFolderName() {
        return mDalex.getFoldername();
    }

    public boolean isDir() {
        return true;
    }

    /**
     * The keyword filters the count as it does the document query in loadChildFiles, so the two
     * agree for the same key.
     */
    public int getChildDocCount(String keyword) {
        return DocumentDALEx.get().countChildDoc(mDalex, keyword);
    }

    /**
     * This takes no keyword, matching loadChildFiles, where folders are not filtered.
     */
    public int getChildDirCount() {
        return RepositoryFolderDALEx.get().countChildDir(mDalex.getFolderid());
    }
}
