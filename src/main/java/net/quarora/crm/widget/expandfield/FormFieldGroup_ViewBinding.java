/*
 * Connects FormFieldGroup's annotated fields to the views of its inflated layout: the constructor
 * finds each id under source and assigns it to the target, and unbind sets them back to null.
 * Through ButterKnife.bind(this) the group is both target and source, so lookups search the views
 * it inflated.
 */
package net.quarora.crm.widget.expandfield;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class FormFieldGroup_ViewBinding implements Unbinder {
  private FormFieldGroup target;

  @UiThread
  public FormFieldGroup_ViewBinding(FormFieldGroup target) {
    this(target, target);
  }

  @UiThread
  public FormFieldGroup_ViewBinding(FormFieldGroup target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.view_group_name = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'view_group_name'", TextView.class);
    target.nav_group = Utils.findRequiredViewAsType(source, R.id.iv_group, "field 'nav_group'", ImageView.class);
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.rl_collapse, "field 'relativeLayout'", RelativeLayout.class);
    target.rlGroup = Utils.findRequiredViewAsType(source, R.id.rl_group, "field 'rlGroup'", RelativeLayout.class);
    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.field_label_container, "field 'formFieldContainer'", FormFieldContainer.class);
    target.copybutton = Utils.findRequiredViewAsType(source, R.id.img_copy, "field 'copybutton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldGroup target = this.target;
    // A second unbind throws because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_group_name = null;
    target.nav_group = null;
    target.relativeLayout = null;
    target.rlGroup = null;
    target.formFieldContainer = null;
    target.copybutton = null;
  }
}
