/*
 * Connects seven views of a single-line text field, including a scanner icon, to that field's
 * fields by id, and clears them on unbind. Passing only the field makes it both the target and the
 * hierarchy searched. Every lookup is required: a missing id or a view of another type throws,
 * with the field name in the message.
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

public class FormFieldContentText_ViewBinding implements Unbinder {
  private FormFieldContentText target;

  @UiThread
  public FormFieldContentText_ViewBinding(FormFieldContentText target) {
    this(target, target);
  }

  @UiThread
  public FormFieldContentText_ViewBinding(FormFieldContentText target, View source) {
    this.target = target;

    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.edt_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_edittext, "field 'edt_content'", EditText.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
    target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
    target.iv_scanner = Utils.findRequiredViewAsType(source, R.id.formfield_scanner, "field 'iv_scanner'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentText target = this.target;
    // Unbinding twice throws IllegalStateException. Otherwise target is dropped first, then every
    // bound view reference is nulled so the views can be released along with the field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.edt_content = null;
    target.tv_content = null;
    target.tv_valid = null;
    target.iv_trangle = null;
    target.iv_scanner = null;
  }
}
