/*
 * Connects FormFieldContentInteger's annotated view fields to the views carrying the matching ids,
 * and disconnects them again in unbind.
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

public class FormFieldContentInteger_ViewBinding implements Unbinder {
  private FormFieldContentInteger target;

  @UiThread
  public FormFieldContentInteger_ViewBinding(FormFieldContentInteger target) {
    // Uses the target itself as the view root, since the field inflates its layout into itself.
    this(target, target);
  }

  @UiThread
  public FormFieldContentInteger_ViewBinding(FormFieldContentInteger target, View source) {
    this.target = target;

    // Each lookup is required, so a layout lacking one of these ids fails at binding time instead
    // of leaving a null field.
    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.edt_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_edittext, "field 'edt_content'", EditText.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
    target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
    target.img_clear = Utils.findRequiredViewAsType(source, R.id.formfield_clear, "field 'img_clear'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentInteger target = this.target;
    // A second unbind throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the target no longer holds references to its views.
    target.view_require = null;
    target.tv_label = null;
    target.edt_content = null;
    target.tv_content = null;
    target.tv_valid = null;
    target.iv_trangle = null;
    target.img_clear = null;
  }
}
