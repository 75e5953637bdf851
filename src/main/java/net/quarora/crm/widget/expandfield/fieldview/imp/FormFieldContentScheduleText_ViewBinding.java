/*
 * A ButterKnife view binder for the schedule text field. It copies each of the seven bound views
 * from the source hierarchy into the target's package-visible fields. findRequiredViewAsType
 * throws if an id is missing or the view has the wrong type, and its message names the field.
 * unbind clears the fields and may succeed only once.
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

public class FormFieldContentScheduleText_ViewBinding implements Unbinder {
  private FormFieldContentScheduleText target;

  @UiThread
  public FormFieldContentScheduleText_ViewBinding(FormFieldContentScheduleText target) {
    // The target is also the source, so the layout must already be inflated into it; that is why
    // initView inflates before calling ButterKnife.bind.
    this(target, target);
  }

  @UiThread
  public FormFieldContentScheduleText_ViewBinding(FormFieldContentScheduleText target, View source) {
    this.target = target;

    // The label-colour dot at the end of the list is bound as a TextView, and refreshColorDot
    // recolours its background.
    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.edt_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_edittext, "field 'edt_content'", EditText.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
    target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
    target.view_labelcolordot = Utils.findRequiredViewAsType(source, R.id.formfield_label_dot, "field 'view_labelcolordot'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentScheduleText target = this.target;
    // Clearing target first makes a second unbind call throw instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.edt_content = null;
    target.tv_content = null;
    target.tv_valid = null;
    target.iv_trangle = null;
    target.view_labelcolordot = null;
  }
}
