/*
 * Binds the product-series field's seven views by id from its inflated layout into its
 * package-private fields, and clears them all again on unbind.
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

public class FormFieldContentProductSeriesMulti_ViewBinding implements Unbinder {
    private FormFieldContentProductSeriesMulti target;

    @UiThread
    public FormFieldContentProductSeriesMulti_ViewBinding(FormFieldContentProductSeriesMulti target) {
        // The field serves as its own view root, because it inflated its layout into itself.
        this(target, target);
    }

    @UiThread
    public FormFieldContentProductSeriesMulti_ViewBinding(FormFieldContentProductSeriesMulti target, View source) {
        this.target = target;

        // If an id is missing or the view has the wrong type, the lookup fails with the quoted
        // field description.
        target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
        target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
        target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
        target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
        target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
        target.img_clear = Utils.findRequiredViewAsType(source, R.id.formfield_clear, "field 'img_clear'", ImageView.class);
        target.layout_nav = Utils.findRequiredViewAsType(source, R.id.layout_nav, "field 'layout_nav'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FormFieldContentProductSeriesMulti target = this.target;
        // Calling unbind a second time throws, because the target is cleared on the first call.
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
