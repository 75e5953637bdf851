/*
 * Finds each view of FormFieldContentTreeSingle by id inside a source view and stores it in the
 * matching field, then unbind clears those fields again.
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

public class FormFieldContentTreeSingle_ViewBinding implements Unbinder {
  private FormFieldContentTreeSingle target;

  @UiThread
  public FormFieldContentTreeSingle_ViewBinding(FormFieldContentTreeSingle target) {
    // The one-argument form searches the target itself as the root view.
    this(target, target);
  }

  @UiThread
  public FormFieldContentTreeSingle_ViewBinding(FormFieldContentTreeSingle target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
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
    FormFieldContentTreeSingle target = this.target;
    // The local copy is taken and this.target nulled first, so a second unbind hits this check and
    // throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind all seven view fields are null, so any later call that touches them throws
    // NullPointerException.
    target.view_require = null;
    target.tv_label = null;
    target.tv_content = null;
    target.iv_trangle = null;
    target.tv_valid = null;
    target.img_clear = null;
    target.layout_nav = null;
  }
}
