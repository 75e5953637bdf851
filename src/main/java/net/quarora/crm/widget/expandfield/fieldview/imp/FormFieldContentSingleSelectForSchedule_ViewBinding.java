/*
 * Binds the schedule variant of the single-select form field to its views and clears them again,
 * extending the plain single-select binding. The constructor first lets the superclass look up its
 * views, then looks up the same seven IDs again and assigns them through the subclass type.
 * unbind() nulls these fields and then delegates to the superclass, so the superclass's cleanup
 * always runs last.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import net.quarora.crm.R;

public class FormFieldContentSingleSelectForSchedule_ViewBinding extends FormFieldContentSingleSelect_ViewBinding {
    private FormFieldContentSingleSelectForSchedule target;

    /**
     * With only a target, the target itself is the root searched for child views, so it must
     * already hold its inflated layout.
     */
    @UiThread
    public FormFieldContentSingleSelectForSchedule_ViewBinding(FormFieldContentSingleSelectForSchedule target) {
        this(target, target);
    }

    @UiThread
    public FormFieldContentSingleSelectForSchedule_ViewBinding(FormFieldContentSingleSelectForSchedule target, View source) {
        // The superclass binding must run first; it also stores its own reference to the target,
        // which its unbind() later checks.
        super(target, source);
        this.target = target;

        // Each lookup throws if the ID is missing from the source or the view is not of the given
        // type; the quoted name appears in that error.
        target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
        target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
        target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
        target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
        target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
        target.img_clear = Utils.findRequiredViewAsType(source, R.id.formfield_clear, "field 'img_clear'", ImageView.class);
        target.layout_nav = Utils.findRequiredViewAsType(source, R.id.layout_nav, "field 'layout_nav'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        FormFieldContentSingleSelectForSchedule target = this.target;
        // A second unbind() fails here, before the superclass is reached, because the reference
        // was cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.view_require = null;
        target.tv_label = null;
        target.tv_content = null;
        target.iv_trangle = null;
        target.tv_valid = null;
        target.img_clear = null;
        target.layout_nav = null;

        // Called after the local nulling to satisfy the superclass's call-super rule; it clears
        // the same fields and its own reference.
        super.unbind();
    }
}
