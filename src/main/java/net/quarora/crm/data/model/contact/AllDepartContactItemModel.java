/*
 * Wraps a department record as a contact-list item whose getModelType always reports
 * Type_AllDepartment.
 */
package net.quarora.crm.data.model.contact;

import net.quarora.crm.data.dalex.basedata.EntityDeptDALEx;

public class AllDepartContactItemModel extends BaseContactItemModel<EntityDeptDALEx>{

    public AllDepartContactItemModel(EntityDeptDALEx mDalex) {
        super(mDalex);
    }

    @Override
    public int getModelType() {
        return Type_AllDepartment;
    }
}
