/*
 * Connects the seven view fields of FormFieldContentDepartmentSingle to children of a source view,
 * looked up by id, and releases them in unbind. The one-argument constructor uses the target
 * itself as the source, which matches binding a view to its own inflated children. Each lookup
 * fails when the id is missing or the view has another type, and the error names the field through
 * its description string.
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

public class FormFieldContentDepartmentSingle_ViewBinding implements Unbinder {
  private FormFieldContentDepartmentSingle target;

  @UiThread
  public FormFieldContentDepartmentSingle_ViewBinding(FormFieldContentDepartmentSingle target) {
    // The target serves as both the field holder and the view to search.
    this(target, target);
  }

  @UiThread
  public FormFieldContentDepartmentSingle_ViewBinding(FormFieldContentDepartmentSingle target,
      View source) {
    this.target = target;

    // The quoted description appears in the exception message if this child is absent or is not a
    // TextView.
    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
    target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
    target.img_clear = Utils.findRequiredViewAsType(source, R.id.formfield_clear, "field 'img_clear'", ImageView.class);
    target.layout_nav = Utils.findRequiredViewAsType(source, R.id.layout_nav, "field 'layout_nav'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentDepartmentSingle target = this.target;
    // Bindings can be released only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so this binding never keeps the target reachable
    // afterward.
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
