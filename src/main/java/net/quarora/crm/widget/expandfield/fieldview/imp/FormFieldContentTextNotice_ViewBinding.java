/*
 * Connects a notice field's label and content text views by id and releases them on unbind. The
 * one-argument form searches the field's own inflated hierarchy, and a missing or mistyped view
 * throws an exception naming the field.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class FormFieldContentTextNotice_ViewBinding implements Unbinder {
  private FormFieldContentTextNotice target;

  @UiThread
  public FormFieldContentTextNotice_ViewBinding(FormFieldContentTextNotice target) {
    this(target, target);
  }

  @UiThread
  public FormFieldContentTextNotice_ViewBinding(FormFieldContentTextNotice target, View source) {
    this.target = target;

    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentTextNotice target = this.target;
    // A second unbind throws; target is cleared before the view fields so the binding cannot be
    // reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_label = null;
    target.tv_content = null;
  }
}
