/*
 * Connects the six bound view fields of FormFieldContentRelatedObject, including the EditText, to
 * views found by id under a source view, and nulls them on unbind. A missing or wrongly typed view
 * makes findRequiredViewAsType fail, so each of the three layouts that initView can inflate must
 * carry all six ids.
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

public class FormFieldContentRelatedObject_ViewBinding implements Unbinder {
  private FormFieldContentRelatedObject target;

  @UiThread
  public FormFieldContentRelatedObject_ViewBinding(FormFieldContentRelatedObject target) {
    // The one-argument form searches the field's own view tree.
    this(target, target);
  }

  @UiThread
  public FormFieldContentRelatedObject_ViewBinding(FormFieldContentRelatedObject target, View source) {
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
    FormFieldContentRelatedObject target = this.target;
    // target is nulled before the fields are cleared, so any later unbind call throws
    // IllegalStateException.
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
