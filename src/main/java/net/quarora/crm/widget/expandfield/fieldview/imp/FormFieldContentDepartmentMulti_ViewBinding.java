/*
 * Connects a FormFieldContentDepartmentMulti to its child views by finding each one by id in a
 * source view and assigning it to the target's matching field. The binding must exist before the
 * field's setters run, because they use those views.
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

public class FormFieldContentDepartmentMulti_ViewBinding implements Unbinder {
  private FormFieldContentDepartmentMulti target;

  @UiThread
  public FormFieldContentDepartmentMulti_ViewBinding(FormFieldContentDepartmentMulti target) {
    // Searches the target itself, so its layout must already be inflated; initView inflates it
    // before binding.
    this(target, target);
  }

  @UiThread
  public FormFieldContentDepartmentMulti_ViewBinding(FormFieldContentDepartmentMulti target, View source) {
    this.target = target;

    // A missing id, or a view of another type, throws with the field named in the message.
    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
    target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
    target.img_clear = Utils.findRequiredViewAsType(source, R.id.formfield_clear, "field 'img_clear'", ImageView.class);
    // layout_nav is typed as a LinearLayout, so a different container under that id fails the
    // lookup.
    target.layout_nav = Utils.findRequiredViewAsType(source, R.id.layout_nav, "field 'layout_nav'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentDepartmentMulti target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Once the target is cleared, any later unbind() call throws from the check above.
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.tv_content = null;
    target.iv_trangle = null;
    target.tv_valid = null;
    target.img_clear = null;
    target.layout_nav = null;
  }
}
