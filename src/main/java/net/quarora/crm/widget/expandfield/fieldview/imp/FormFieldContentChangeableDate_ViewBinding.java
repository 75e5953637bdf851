/*
 * Binds the child views of FormFieldContentChangeableDate to its annotated fields and later
 * releases them. The constructor looks up each view by id under the source view and assigns it to
 * the matching field. It fails with an exception naming the field when a view is absent or has the
 * wrong type. unbind clears those fields and may run only once.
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

public class FormFieldContentChangeableDate_ViewBinding implements Unbinder {
  private FormFieldContentChangeableDate target;

  @UiThread
  public FormFieldContentChangeableDate_ViewBinding(FormFieldContentChangeableDate target) {
    // Uses the target itself as the root when searching for views.
    this(target, target);
  }

  @UiThread
  public FormFieldContentChangeableDate_ViewBinding(FormFieldContentChangeableDate target,
      View source) {
    this.target = target;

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
    FormFieldContentChangeableDate target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops this object's references to the inflated views after
    // unbinding.
    target.view_require = null;
    target.tv_label = null;
    target.tv_content = null;
    target.iv_calendar = null;
    target.tv_valid = null;
    target.img_clear = null;
    target.layout_nav = null;
  }
}
