/*
 * Attaches FormFieldContentGroup's annotated fields to views in its inflated layout and later
 * releases them. The one-argument constructor uses the group itself as the view source. Each
 * lookup by id throws, naming the field, if the view is missing or has the wrong type. unbind
 * nulls every bound field and the stored target.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;

public class FormFieldContentGroup_ViewBinding implements Unbinder {
  private FormFieldContentGroup target;

  @UiThread
  public FormFieldContentGroup_ViewBinding(FormFieldContentGroup target) {
    this(target, target);
  }

  @UiThread
  public FormFieldContentGroup_ViewBinding(FormFieldContentGroup target, View source) {
    this.target = target;

    target.view_group_name = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'view_group_name'", TextView.class);
    target.nav_group = Utils.findRequiredViewAsType(source, R.id.iv_group, "field 'nav_group'", ImageView.class);
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.rl_collapse, "field 'relativeLayout'", RelativeLayout.class);
    target.rlGroup = Utils.findRequiredViewAsType(source, R.id.rl_group, "field 'rlGroup'", RelativeLayout.class);
    target.formFieldLabelContainer = Utils.findRequiredViewAsType(source, R.id.field_label_container, "field 'formFieldLabelContainer'", FormFieldLabelContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentGroup target = this.target;
    // Only the first unbind succeeds, because the target reference is cleared right after this
    // check; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_group_name = null;
    target.nav_group = null;
    target.relativeLayout = null;
    target.rlGroup = null;
    target.formFieldLabelContainer = null;
  }
}
