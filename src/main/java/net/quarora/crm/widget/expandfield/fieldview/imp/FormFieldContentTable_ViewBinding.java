/*
 * Attaches a table form field to seven child views: required marker, label, content text, nav
 * arrow, validation text, clear icon and nav layout. The constructor looks each up by ID in a
 * source view and writes it into the field; unbind() clears them and throws if called twice.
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

public class FormFieldContentTable_ViewBinding implements Unbinder {
    private FormFieldContentTable target;

    /**
     * Passing the target as its own source means the views are searched among the field's own
     * children.
     */
    @UiThread
    public FormFieldContentTable_ViewBinding(FormFieldContentTable target) {
        this(target, target);
    }

    @UiThread
    public FormFieldContentTable_ViewBinding(FormFieldContentTable target, View source) {
        this.target = target;

        // Each lookup throws if the ID is missing or the view has another type, so the inflated
        // layout must provide all seven IDs.
        target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
        target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
        target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
        target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
        target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
        target.img_clear = Utils.findRequiredViewAsType(source, R.id.formfield_clear, "field 'img_clear'", ImageView.class);
        target.layout_nav = Utils.findRequiredViewAsType(source, R.id.layout_nav, "field 'layout_nav'", LinearLayout.class);
    }

    /**
     * Overriding bindings must call this, since it clears the target's view fields.
     */
    @Override
    @CallSuper
    public void unbind() {
        FormFieldContentTable target = this.target;
        // The stored target acts as the bound flag; after the first call it is null and repeat
        // calls throw.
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
