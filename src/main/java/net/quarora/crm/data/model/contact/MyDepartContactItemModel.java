/*
 * Wraps a department record as a contact-list item whose kind is always Type_MyDepartment.
 */
package net.quarora.crm.data.model.contact;

import net.quarora.crm.data.dalex.basedata.EntityDeptDALEx;

public class MyDepartContactItemModel extends BaseContactItemModel<EntityDeptDALEx>{

    public MyDepartContactItemModel(EntityDeptDALEx mDalex) {
        super(mDalex);
    }

    @Override
    public int getModelType() {
        return Type_MyDepartment;
    }

}
