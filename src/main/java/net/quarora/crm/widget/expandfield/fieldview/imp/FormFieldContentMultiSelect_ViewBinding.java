/*
 * Finds the six child views of a FormFieldContentMultiSelect by id and stores them in its fields,
 * each lookup failing when the view is absent or of another type. unbind nulls those fields and
 * allows one call only.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class FormFieldContentMultiSelect_ViewBinding implements Unbinder {
    private FormFieldContentMultiSelect target;

    @UiThread
    public FormFieldContentMultiSelect_ViewBinding(FormFieldContentMultiSelect target) {
        // The view itself is the root searched for its children.
        this(target, target);
    }

    @UiThread
    public FormFieldContentMultiSelect_ViewBinding(FormFieldContentMultiSelect target, View source) {
        this.target = target;

        // The quoted description names the field in the error raised when the id is missing.
        target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
        target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
        target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
        target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
        target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
        target.layout_nav = Utils.findRequiredViewAsType(source, R.id.layout_nav, "field 'layout_nav'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FormFieldContentMultiSelect target = this.target;
        // target is nulled below, so a second unbind throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.view_require = null;
        target.tv_label = null;
        target.tv_content = null;
        target.iv_trangle = null;
        target.tv_valid = null;
        target.layout_nav = null;
    }
}
