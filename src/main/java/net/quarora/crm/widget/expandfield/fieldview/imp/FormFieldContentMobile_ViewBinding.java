/*
 * Binds the child views of a FormFieldContentMobile by looking up each id in a source view and
 * assigning the result to the matching field, and clears them again on unbind. The one-argument
 * constructor uses the target itself as the source, which matches the ButterKnife.bind(this) call
 * in the field. A lookup that finds no view, or a view of the wrong type, fails with an error
 * naming the field.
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

public class FormFieldContentMobile_ViewBinding implements Unbinder {
  private FormFieldContentMobile target;

  @UiThread
  public FormFieldContentMobile_ViewBinding(FormFieldContentMobile target) {
    this(target, target);
  }

  @UiThread
  public FormFieldContentMobile_ViewBinding(FormFieldContentMobile target, View source) {
    this.target = target;

    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.edt_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_edittext, "field 'edt_content'", EditText.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
    target.img_telephone = Utils.findRequiredViewAsType(source, R.id.formfield_img_telephone, "field 'img_telephone'", ImageView.class);
    target.img_message = Utils.findRequiredViewAsType(source, R.id.formfield_img_message, "field 'img_message'", ImageView.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
    target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentMobile target = this.target;
    // The target is cleared before the fields, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the widget no longer holds its child views after unbinding.
    target.view_require = null;
    target.tv_label = null;
    target.edt_content = null;
    target.tv_content = null;
    target.img_telephone = null;
    target.img_message = null;
    target.tv_valid = null;
    target.iv_trangle = null;
  }
}
