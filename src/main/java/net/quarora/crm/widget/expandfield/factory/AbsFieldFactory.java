/*
 * Declares the single hook that turns a field description and form mode into a widget;
 * FormFieldLabelContainer calls it per accepted field.
 */
package net.quarora.crm.widget.expandfield.factory;

import android.content.Context;

import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

public abstract class AbsFieldFactory {

    public abstract IFormField initByType(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode);

}
