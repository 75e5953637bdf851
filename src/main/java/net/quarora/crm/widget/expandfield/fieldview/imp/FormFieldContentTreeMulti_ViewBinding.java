/*
 * Connects the five views of a tree multi-select field by id and releases them on unbind. The
 * single-argument constructor searches the field's own hierarchy, and any missing or mistyped view
 * throws an exception naming the field.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class FormFieldContentTreeMulti_ViewBinding implements Unbinder {
  private FormFieldContentTreeMulti target;

  @UiThread
  public FormFieldContentTreeMulti_ViewBinding(FormFieldContentTreeMulti target) {
    this(target, target);
  }

  @UiThread
  public FormFieldContentTreeMulti_ViewBinding(FormFieldContentTreeMulti target, View source) {
    this.target = target;

    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
    target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentTreeMulti target = this.target;
    // Throws if already unbound. Otherwise target is cleared before each view reference is nulled,
    // so a later call fails here instead of reaching the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.tv_content = null;
    target.iv_trangle = null;
    target.tv_valid = null;
  }
}
