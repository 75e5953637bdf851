/*
 * Address filter that keeps FilterTextModel's behaviour unchanged and only adds a type code. Both
 * constructors pass straight through to the text model.
 */
package net.quarora.crm.widget.filterfield.model.expand;

import net.quarora.crm.widget.filterfield.protocol.FieldFilterDesModel;

public class FilterAddressModel extends FilterTextModel {


    public static final int Type_Address = 13;

    public FilterAddressModel(FieldFilterDesModel fieldFilterDesModel) {
        super(fieldFilterDesModel);
    }

    public FilterAddressModel(String filterid, String label) {
        super(filterid, label);
    }

}
