/*
 * Keeps the navigation path through a repository's folders as a list. The first entry is the
 * entity's root folder, and the last entry is the folder currently shown.
 */
package net.quarora.crm.data.model.repository;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.RepositoryFolderDALEx;

/**
 * 文档库目录树
 */
public class RepositoryTree {
    private List<RepositoryDir> ancestors;

    public RepositoryTree(String entityId ) {
        ancestors = new ArrayList<RepositoryDir>();
        addRoot(getFirstDir(entityId));
    }

    /**
     * The contains check uses the list's equals test, which is object identity because neither
     * this class nor its base overrides equals. For a known folder, later entries are removed from
     * the end backwards: [A,B,C,D] with B becomes [A,B]. An unknown folder is appended.
     */
    public  void changeRoot(RepositoryDir dir ){
        if(ancestors.contains(dir)){
            for(int i = ancestors.size()-1;i>ancestors.indexOf(dir);i--){
                ancestors.remove(i);
            }
        }else{
            addRoot(dir);
        }
    }

    public RepositoryDir getFirstDir(String entityID) {
        RepositoryFolderDALEx folder = RepositoryFolderDALEx.get().queryRootDir(entityID);
        if (folder != null) {
            return new RepositoryDir(folder);
        }
        return null;
    }

    public void addRoot(RepositoryDir ancestor){

        if(null!=ancestor){
            ancestors.add(ancestor);
        }

    }

    /**
     * Returns the last entry, which is the current folder, not the first one. It is null when the
     * entity has no root folder.
     */
    public RepositoryDir getRoot() {
        if (ancestors.size() == 0) {
            return null;
        }
        return ancestors.get(ancestors.size() -1);
    }

    public List<RepositoryDir> getAncestors() {
        return ancestors;
    }
}
