/*
 * Base for contact-tree nodes over one stored record. Subclasses decide whether the node is a leaf
 * or a directory.
 */
package net.quarora.crm.data.model.contact;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;

public abstract class BaseContactModel<T extends SqliteBaseDALEx> {

    T mDalex;

    public BaseContactModel(T mDalex) {
        this.mDalex = mDalex;
    }

    public abstract boolean isLeaf();

    public abstract boolean isDir();

    public T getItem(){
        return mDalex;
    }

}
