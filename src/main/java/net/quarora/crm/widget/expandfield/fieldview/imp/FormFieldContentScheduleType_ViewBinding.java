/*
 * A ButterKnife binder for the schedule type field. It copies the one choice label into the
 * target's button_label and clears it on unbind. The lookup throws if the id is missing or is not
 * a TextView. A second unbind throws IllegalStateException because target is already null.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class FormFieldContentScheduleType_ViewBinding implements Unbinder {
  private FormFieldContentScheduleType target;

  @UiThread
  public FormFieldContentScheduleType_ViewBinding(FormFieldContentScheduleType target) {
    // The field is its own source, so its layout must be inflated before binding.
    this(target, target);
  }

  @UiThread
  public FormFieldContentScheduleType_ViewBinding(FormFieldContentScheduleType target, View source) {
    this.target = target;

    target.button_label = Utils.findRequiredViewAsType(source, R.id.formfield_labelchoose, "field 'button_label'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentScheduleType target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.button_label = null;
  }
}
