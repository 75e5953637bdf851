/*
 * Wraps a contact record as a contact-list item whose kind is always Type_Care.
 */
package net.quarora.crm.data.model.contact;

import net.quarora.crm.data.dalex.ContactDALExNew;

public class CareContactItemModel extends BaseContactItemModel<ContactDALExNew>{

    public CareContactItemModel(ContactDALExNew cdalen) {
        super(cdalen);
    }

    @Override
    public int getModelType() {
        return Type_Care;
    }

}
