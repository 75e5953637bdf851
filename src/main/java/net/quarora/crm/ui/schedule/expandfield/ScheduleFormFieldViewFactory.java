/*
 * Picks the view for one form field from its descriptor's control type. Three schedule-specific
 * control types get their own view classes here, and every other type falls through to the shared
 * FormFieldViewFactory singleton. The returned view is always built with the caller's context,
 * descriptor and display mode.
 */
package net.quarora.crm.ui.schedule.expandfield;

import android.content.Context;

import net.quarora.crm.ui.schedule.expandfield.fieldview.FormFieldContentScheduleGroup2;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.factory.AbsFieldFactory;
import net.quarora.crm.widget.expandfield.factory.FormFieldViewFactory;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentScheduleText;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentScheduleType;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

@Deprecated
public class ScheduleFormFieldViewFactory extends AbsFieldFactory {

    private FormFieldViewFactory defaultFactory;

    @Override
    public IFormField initByType(Context context, FieldDescriptModel fieldDescriptModel, FormFieldLabelContainer.Mode fieldMode) {
        IFormField fieldView = null;
        // An unmatched control type leaves fieldView null, and that null is what routes the call
        // to the default factory below.
        switch (fieldDescriptModel.getControltype()) {
            case FormFieldContentScheduleGroup2.Type_EntityScheduleGroup:
                fieldView = new FormFieldContentScheduleGroup2(context, fieldDescriptModel, fieldMode);
                break;
            case FormFieldContentScheduleText.Type_ScheduleText:
                fieldView = new FormFieldContentScheduleText(context, fieldDescriptModel, fieldMode);
                break;
            case FormFieldContentScheduleType.Type_ScheduleType:
                fieldView = new FormFieldContentScheduleType(context, fieldDescriptModel, fieldMode);
                break;
        }

        // The default factory is looked up on first use and then kept in this instance for later
        // calls.
        if(defaultFactory == null) {
            defaultFactory = FormFieldViewFactory.getInstance();
        }
        return fieldView != null ? fieldView : defaultFactory.initByType(context, fieldDescriptModel, fieldMode);
    }
}
