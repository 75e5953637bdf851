/*
 * Combines the base, limit, validation, vCard, script and field-relation contracts into one
 * form-field type.
 */
package net.quarora.crm.widget.expandfield.fieldview;

import net.quarora.crm.widget.expandfield.operateprotocal.fieldrelation.IFieldRelationEvent;

public interface IFormField extends IFormFieldBase,IFormFieldLimit,IFormFieldValid,IFormFieldVCard,IFormFieldJSValid,IFieldRelationEvent {

}
