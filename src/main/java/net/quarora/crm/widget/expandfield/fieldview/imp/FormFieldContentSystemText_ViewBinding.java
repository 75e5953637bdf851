/*
 * Attaches the system text field to its six views, including both the EditText used for editing
 * and the TextView used in read-only mode. The constructor looks each one up by ID in a source
 * view and stores it in the field; unbind() nulls them all and blocks a second call.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class FormFieldContentSystemText_ViewBinding implements Unbinder {
    private FormFieldContentSystemText target;

    /**
     * Searches the field itself, so this must come after the field inflates its layout, as in
     * initView.
     */
    @UiThread
    public FormFieldContentSystemText_ViewBinding(FormFieldContentSystemText target) {
        this(target, target);
    }

    @UiThread
    public FormFieldContentSystemText_ViewBinding(FormFieldContentSystemText target, View source) {
        this.target = target;

        target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
        target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
        // The editor must be an EditText; any other view type under this ID makes the lookup
        // throw.
        target.edt_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_edittext, "field 'edt_content'", EditText.class);
        target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
        target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
        target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
    }

    /**
     * Overrides must call this, because it is the step that releases the target's view fields.
     */
    @Override
    @CallSuper
    public void unbind() {
        FormFieldContentSystemText target = this.target;
        // A null reference means the bindings were already cleared; repeating unbind() throws
        // instead of silently passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.view_require = null;
        target.tv_label = null;
        target.edt_content = null;
        target.tv_content = null;
        target.tv_valid = null;
        target.iv_trangle = null;
    }
}
