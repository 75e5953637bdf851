/*
 * Finds each view of FormFieldReferenceObject by id inside a source view and stores it in the
 * matching field, then unbind clears those fields again.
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

public class FormFieldReferenceObject_ViewBinding implements Unbinder {
  private FormFieldReferenceObject target;

  @UiThread
  public FormFieldReferenceObject_ViewBinding(FormFieldReferenceObject target) {
    // The one-argument form searches the target itself as the root view.
    this(target, target);
  }

  @UiThread
  public FormFieldReferenceObject_ViewBinding(FormFieldReferenceObject target, View source) {
    this.target = target;

    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    // The edit box must really be an EditText, or findRequiredViewAsType throws, naming this field
    // in the error.
    target.edt_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_edittext, "field 'edt_content'", EditText.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
    target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldReferenceObject target = this.target;
    // The target is nulled right after this check, so only the first unbind succeeds and a repeat
    // throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind all six view fields are null, so any later call that touches them throws
    // NullPointerException.
    target.view_require = null;
    target.tv_label = null;
    target.edt_content = null;
    target.tv_content = null;
    target.tv_valid = null;
    target.iv_trangle = null;
  }
}
