/*
 * Connects the seven `@BindView` fields of `FormFieldContentDateTime` to child views found by id,
 * and releases them again in `unbind`. The one-argument constructor searches the target itself.
 * `unbind` nulls every field and can run only once.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class FormFieldContentDateTime_ViewBinding implements Unbinder {
  private FormFieldContentDateTime target;

  @UiThread
  public FormFieldContentDateTime_ViewBinding(FormFieldContentDateTime target) {
    // The view is used as its own search root for the ids.
    this(target, target);
  }

  @UiThread
  public FormFieldContentDateTime_ViewBinding(FormFieldContentDateTime target, View source) {
    this.target = target;

    // Each lookup requires that the id exists with the given type; otherwise ButterKnife throws,
    // and the message includes the quoted field description.
    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
    target.iv_calendar = Utils.findRequiredViewAsType(source, R.id.formfield_cal, "field 'iv_calendar'", ImageView.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
    target.img_clear = Utils.findRequiredViewAsType(source, R.id.formfield_clear, "field 'img_clear'", ImageView.class);
    target.layout_nav = Utils.findRequiredViewAsType(source, R.id.layout_nav, "field 'layout_nav'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentDateTime target = this.target;
    // A second `unbind` fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the bindings count as released from this
    // point.
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.tv_content = null;
    target.iv_calendar = null;
    target.tv_valid = null;
    target.img_clear = null;
    target.layout_nav = null;
  }
}
