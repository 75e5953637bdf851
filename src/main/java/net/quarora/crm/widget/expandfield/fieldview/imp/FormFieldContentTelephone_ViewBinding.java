/*
 * Connects the telephone field's seven annotated views to their layout ids, and releases them. The
 * constructor looks up each id under the source view and casts it, throwing if any view is
 * missing; unbind nulls every field and can succeed only once.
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

public class FormFieldContentTelephone_ViewBinding implements Unbinder {
  private FormFieldContentTelephone target;

  @UiThread
  public FormFieldContentTelephone_ViewBinding(FormFieldContentTelephone target) {
    // Searches the field's own view hierarchy, so its layout must already be inflated.
    this(target, target);
  }

  @UiThread
  public FormFieldContentTelephone_ViewBinding(FormFieldContentTelephone target, View source) {
    this.target = target;

    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.edt_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_edittext, "field 'edt_content'", EditText.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
    target.img_telephone = Utils.findRequiredViewAsType(source, R.id.formfield_img_telephone, "field 'img_telephone'", ImageView.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
    target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentTelephone target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so a later call takes the throwing branch above.
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.edt_content = null;
    target.tv_content = null;
    target.img_telephone = null;
    target.tv_valid = null;
    target.iv_trangle = null;
  }
}
