/*
 * Connects FormFieldContentSeriesSetting's annotated fields to the views of its inflated layout,
 * and releases them again. Each field is looked up by id in the source view and checked against
 * its type, so a missing or mismatched view fails at bind time rather than at first use.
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

public class FormFieldContentSeriesSetting_ViewBinding implements Unbinder {
  private FormFieldContentSeriesSetting target;

  @UiThread
  public FormFieldContentSeriesSetting_ViewBinding(FormFieldContentSeriesSetting target) {
    // The row itself is the view searched for its children.
    this(target, target);
  }

  @UiThread
  public FormFieldContentSeriesSetting_ViewBinding(FormFieldContentSeriesSetting target,
      View source) {
    this.target = target;

    // Each lookup fails with the quoted field name in its message when the id is absent or the
    // view has another type.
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
    FormFieldContentSeriesSetting target = this.target;
    // A second unbind fails instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the row's references to its views, so any later use of them sees
    // null.
    target.view_require = null;
    target.tv_label = null;
    target.tv_content = null;
    target.iv_trangle = null;
    target.tv_valid = null;
    target.img_clear = null;
    target.layout_nav = null;
  }
}
