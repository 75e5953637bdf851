/*
 * A rule tagged ADD whose run returns the first field's value unchanged and ignores the second
 * field. Its package-private constructor limits creation to this package.
 */
package net.quarora.crm.widget.expandfield.operateprotocal.fieldrelationrule;

import net.quarora.crm.widget.expandfield.fieldview.IFormField;

public class FieldRelationRuleAdd extends FieldRelationRuleBase {

    FieldRelationRuleAdd(String firstFieldName, String secondFieldName) {
        super(firstFieldName, secondFieldName);

        this.type = FieldRelationType.ADD;
    }

    @Override
    public Object run(IFormField firstField, IFormField secondField) {
        return firstField.getValue();
    }


}
