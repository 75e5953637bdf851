/*
 * Base wrapper that holds a stored record and tells directories from documents.
 */
package net.quarora.crm.data.model.repository;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;

public abstract class RepositoryFile <T extends SqliteBaseDALEx> {
    T mDalex;
    public RepositoryFile(T dalex){
        mDalex = dalex;
    }

    public abstract boolean isDir();
}
