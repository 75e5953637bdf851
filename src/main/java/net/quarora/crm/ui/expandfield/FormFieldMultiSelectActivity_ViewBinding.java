/*
 * Binds the list and counter views of FormFieldMultiSelectActivity to its fields by view id, and
 * clears them again on unbind. The one-argument constructor searches the activity's decor view.
 * findRequiredViewAsType throws an exception naming the field if a view is missing or has another
 * type.
 */
package net.quarora.crm.ui.expandfield;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.OptionsConfirmLayout;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;

public class FormFieldMultiSelectActivity_ViewBinding implements Unbinder {
    private FormFieldMultiSelectActivity target;

    @UiThread
    public FormFieldMultiSelectActivity_ViewBinding(FormFieldMultiSelectActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FormFieldMultiSelectActivity_ViewBinding(FormFieldMultiSelectActivity target, View source) {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.formfield_multiselect_listview, "field 'listView'", CustomizeXRecyclerView.class);
        target.options_layout = Utils.findRequiredViewAsType(source, R.id.options_layout, "field 'options_layout'", OptionsConfirmLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FormFieldMultiSelectActivity target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
        target.options_layout = null;
    }
}
