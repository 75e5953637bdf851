/*
 * Connects the six views of a text-area field to its package-private fields by id, and releases
 * them again on unbind. The one-argument constructor uses the field itself as the search root,
 * since its layout is inflated into it. Each lookup throws an exception naming the field if the id
 * is missing or the view has the wrong type.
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

public class FormFieldContentTextArea_ViewBinding implements Unbinder {
  private FormFieldContentTextArea target;

  @UiThread
  public FormFieldContentTextArea_ViewBinding(FormFieldContentTextArea target) {
    this(target, target);
  }

  @UiThread
  public FormFieldContentTextArea_ViewBinding(FormFieldContentTextArea target, View source) {
    this.target = target;

    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.edt_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_edittext, "field 'edt_content'", EditText.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
    target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentTextArea target = this.target;
    // A second unbind is rejected. Clearing target first makes the binding single-use, and nulling
    // the view fields drops the field's references to the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.edt_content = null;
    target.tv_content = null;
    target.tv_valid = null;
    target.iv_trangle = null;
  }
}
