/*
 * Generated ButterKnife binder that looks up the eight views of the single-select field by id and
 * assigns them to its package-visible fields, then clears them on unbind. Binding happens once per
 * instance, and unbind may be called once, after which the binder holds no target.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp.multilineselect;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class FormFieldContentLineSingleSelect_ViewBinding implements Unbinder {
  private FormFieldContentLineSingleSelect target;

  @UiThread
  public FormFieldContentLineSingleSelect_ViewBinding(FormFieldContentLineSingleSelect target) {
    // The field is itself the root view of its inflated layout, so it is used as both target and
    // source.
    this(target, target);
  }

  @UiThread
  public FormFieldContentLineSingleSelect_ViewBinding(FormFieldContentLineSingleSelect target,
      View source) {
    this.target = target;

    // Each lookup throws if the view is missing or has the wrong type, so every layout used by
    // initView must contain all eight ids.
    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
    target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
    target.img_clear = Utils.findRequiredViewAsType(source, R.id.formfield_clear, "field 'img_clear'", ImageView.class);
    target.layout_nav = Utils.findRequiredViewAsType(source, R.id.layout_nav, "field 'layout_nav'", LinearLayout.class);
    target.selectRv = Utils.findRequiredViewAsType(source, R.id.id_select_line, "field 'selectRv'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentLineSingleSelect target = this.target;
    // A second unbind fails fast rather than silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.tv_content = null;
    target.iv_trangle = null;
    target.tv_valid = null;
    target.img_clear = null;
    target.layout_nav = null;
    target.selectRv = null;
  }
}
