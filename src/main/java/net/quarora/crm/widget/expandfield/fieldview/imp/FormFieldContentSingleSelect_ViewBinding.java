/*
 * Attaches a single-select form field to its seven child views: required marker, label, content
 * text, nav arrow, validation text, clear icon and nav layout. The constructor finds each view by
 * ID in a source view and writes it into the field's package-visible fields. unbind() reverses
 * this once and refuses a second call.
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

public class FormFieldContentSingleSelect_ViewBinding implements Unbinder {
    private FormFieldContentSingleSelect target;

    /**
     * Uses the field itself as the search root, so its layout must be inflated before this runs.
     */
    @UiThread
    public FormFieldContentSingleSelect_ViewBinding(FormFieldContentSingleSelect target) {
        this(target, target);
    }

    @UiThread
    public FormFieldContentSingleSelect_ViewBinding(FormFieldContentSingleSelect target, View source) {
        this.target = target;

        // A missing ID or wrong view type makes the lookup throw, naming the quoted field, so the
        // layout must contain all seven IDs.
        target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
        target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
        target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
        target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
        target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
        target.img_clear = Utils.findRequiredViewAsType(source, R.id.formfield_clear, "field 'img_clear'", ImageView.class);
        target.layout_nav = Utils.findRequiredViewAsType(source, R.id.layout_nav, "field 'layout_nav'", LinearLayout.class);
    }

    /**
     * Subclasses that override this must call it, since it is where the target's fields are
     * cleared.
     */
    @Override
    @CallSuper
    public void unbind() {
        FormFieldContentSingleSelect target = this.target;
        // The target reference doubles as a bound flag: null means unbind() already ran, so a
        // repeat call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.view_require = null;
        target.tv_label = null;
        target.tv_content = null;
        target.iv_trangle = null;
        target.tv_valid = null;
        target.img_clear = null;
        target.layout_nav = null;
    }
}
