/*
 * Wraps a contact record as a contact-list item whose kind is always Type_Recently.
 */
package net.quarora.crm.data.model.contact;

import net.quarora.crm.data.dalex.ContactDALExNew;

public class RecentlyContactItemModel extends BaseContactItemModel<ContactDALExNew> {

    public RecentlyContactItemModel(ContactDALExNew cdalen) {
        super(cdalen);
    }

    @Override
    public int getModelType() {
        return Type_Recently;
    }

}
