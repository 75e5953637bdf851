/*
 * Connects FormFieldContentMultiLanguage to its layout by finding seven views by id in a source
 * view and storing them in the target's fields. unbind later sets those fields to null and
 * detaches the target, and a second call throws.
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

public class FormFieldContentMultiLanguage_ViewBinding implements Unbinder {
  /**
   * Set by the constructor; null means the bindings were already cleared.
   */
  private FormFieldContentMultiLanguage target;

  @UiThread
  public FormFieldContentMultiLanguage_ViewBinding(FormFieldContentMultiLanguage target) {
    // The target itself serves as the view whose children are searched.
    this(target, target);
  }

  @UiThread
  public FormFieldContentMultiLanguage_ViewBinding(FormFieldContentMultiLanguage target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the text names the
    // field in the error.
    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.edt_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_edittext, "field 'edt_content'", EditText.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
    target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
    target.button_label = Utils.findRequiredViewAsType(source, R.id.formfield_labelchoose, "field 'button_label'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentMultiLanguage target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind call fail at the check above.
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.edt_content = null;
    target.tv_content = null;
    target.tv_valid = null;
    target.iv_trangle = null;
    target.button_label = null;
  }
}
