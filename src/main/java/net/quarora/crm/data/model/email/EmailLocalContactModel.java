/*
 * Stateless entry for internal contacts that returns a fixed label, a fixed icon from
 * EntityIconDALEx and Type_Local.
 */
package net.quarora.crm.data.model.email;

import net.quarora.crm.data.dalex.basedata.EntityIconDALEx;

public class EmailLocalContactModel implements IEmailContactModel{
    public String getName() {
        return "内部联系人";
    }

    public String getIconUrl() {
        return EntityIconDALEx.LocalContact;
    }

    @Override
    public int getModelType() {
        return Type_Local;
    }
}
