/*
 * Base for contact-list items that each wrap one stored record of type T. getItem returns that
 * record. Each subclass fixes its kind by returning one of the four Type_ constants from
 * getModelType.
 */
package net.quarora.crm.data.model.contact;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;

public abstract class BaseContactItemModel<T extends SqliteBaseDALEx> {

    /**
     * 我的部门
     */
    public static final int Type_MyDepartment = 1;
    /**
     * 全部
     */
    public static final int Type_AllDepartment = 2;
    /**
     * 关注
     */
    public static final int Type_Care = 3;
    /**
     * 最近
     */
    public static final int Type_Recently = 4;


    /**
     * Package-private and not final, so subclasses in this package can read it directly.
     */
    T mDalex;

    public BaseContactItemModel(T mDalex) {
        this.mDalex = mDalex;
    }

    public abstract int getModelType();

    public T getItem(){
        return mDalex;
    }

}
