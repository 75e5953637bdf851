/*
 * Binds CustomizeEditActivity's two views: the constructor looks up the form container and the
 * scroll view by id in the source view and assigns them to the activity's fields, and unbind sets
 * them back to null.
 */
package net.quarora.crm.ui.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldContainer;

public class CustomizeEditActivity_ViewBinding implements Unbinder{
    private CustomizeEditActivity target;

    @UiThread
    public CustomizeEditActivity_ViewBinding(CustomizeEditActivity target) {
        // Uses the window's decor view as the lookup root, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CustomizeEditActivity_ViewBinding(CustomizeEditActivity target, View source) {
        this.target = target;

        target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.customize_formedit_container, "field 'formFieldContainer'", FormFieldContainer.class);
        target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CustomizeEditActivity target = this.target;
        // Throws on a second unbind because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.formFieldContainer = null;
        target.scrollview = null;
    }
}
