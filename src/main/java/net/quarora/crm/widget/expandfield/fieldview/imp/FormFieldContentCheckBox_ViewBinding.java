/*
 * Binds the five child views of FormFieldContentCheckBox to its annotated fields and later
 * releases them. The constructor finds each view by id under the source view and throws, naming
 * the field, when one is absent or of the wrong type. unbind nulls the same fields and throws if
 * it runs twice.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class FormFieldContentCheckBox_ViewBinding implements Unbinder {
  private FormFieldContentCheckBox target;

  @UiThread
  public FormFieldContentCheckBox_ViewBinding(FormFieldContentCheckBox target) {
    // Searches the target's own view tree for the bound views.
    this(target, target);
  }

  @UiThread
  public FormFieldContentCheckBox_ViewBinding(FormFieldContentCheckBox target, View source) {
    this.target = target;

    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.tv_discription = Utils.findRequiredViewAsType(source, R.id.formfield_text_discription, "field 'tv_discription'", TextView.class);
    target.checkbox_switch = Utils.findRequiredViewAsType(source, R.id.formfield_switch, "field 'checkbox_switch'", CheckBox.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentCheckBox target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at the check above.
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.tv_discription = null;
    target.checkbox_switch = null;
    target.tv_valid = null;
  }
}
