/*
 * Wires the views of a FormFieldContentLocation, found by resource id in the given source view,
 * into that view's fields, and clears them on unbind. The one-argument constructor searches the
 * target itself, so its layout must be inflated first.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class FormFieldContentLocation_ViewBinding implements Unbinder {
  private FormFieldContentLocation target;

  @UiThread
  public FormFieldContentLocation_ViewBinding(FormFieldContentLocation target) {
    this(target, target);
  }

  @UiThread
  public FormFieldContentLocation_ViewBinding(FormFieldContentLocation target, View source) {
    this.target = target;

    // Both layouts that FormFieldContentLocation can inflate must contain every id below, since
    // each lookup is required.
    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
    target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.formfield_progressbar, "field 'progressBar'", ProgressBar.class);
    // layout_location is looked up as a plain View, so no type check applies; a missing id still
    // throws.
    target.layout_location = Utils.findRequiredView(source, R.id.formfield_label_content, "field 'layout_location'");
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentLocation target = this.target;
    // The target is dropped on the first unbind, so a second call throws instead of nulling the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.tv_content = null;
    target.iv_trangle = null;
    target.progressBar = null;
    target.layout_location = null;
    target.tv_valid = null;
  }
}
