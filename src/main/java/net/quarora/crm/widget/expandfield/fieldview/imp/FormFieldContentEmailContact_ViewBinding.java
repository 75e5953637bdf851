/*
 * Connects FormFieldContentEmailContact to its five views. The two-argument constructor finds each
 * view by id under source, checks its type and assigns it to the matching field, and the
 * one-argument form uses the field itself as source. unbind sets those fields back to null.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.emailtextarea.QCEmailTextArea;

public class FormFieldContentEmailContact_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a repeated unbind is detected.
   */
  private FormFieldContentEmailContact target;

  @UiThread
  public FormFieldContentEmailContact_ViewBinding(FormFieldContentEmailContact target) {
    this(target, target);
  }

  @UiThread
  public FormFieldContentEmailContact_ViewBinding(FormFieldContentEmailContact target,
      View source) {
    this.target = target;

    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    // The view under this id must be a QCEmailTextArea, or the lookup fails.
    target.edt_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_edittext, "field 'edt_content'", QCEmailTextArea.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
    target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentEmailContact target = this.target;
    // A second call throws instead of silently clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.edt_content = null;
    target.tv_valid = null;
    target.iv_trangle = null;
  }
}
