/*
 * Connects CustomizeStageLayout's five @BindView fields to views found by id under a source view,
 * and clears them again in unbind. ButterKnife.bind(this) in the layout uses this class, with the
 * layout as both the target and the source.
 */
package net.quarora.crm.widget.dynamic.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class CustomizeStageLayout_ViewBinding implements Unbinder {
  private CustomizeStageLayout target;

  @UiThread
  public CustomizeStageLayout_ViewBinding(CustomizeStageLayout target) {
    // Uses the target as its own source view, the case used when a custom view binds itself after
    // inflating into itself.
    this(target, target);
  }

  @UiThread
  public CustomizeStageLayout_ViewBinding(CustomizeStageLayout target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when the id is missing or the view has
    // a different type, so the inflated layout must contain all five ids.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.dynamic_let_name, "field 'tv_name'", TextView.class);
    target.iv_nav = Utils.findRequiredViewAsType(source, R.id.item_dynamic_nav, "field 'iv_nav'", ImageView.class);
    target.tv_stage_name = Utils.findRequiredViewAsType(source, R.id.dynamic_let_stagelable, "field 'tv_stage_name'", TextView.class);
    target.tv_stage = Utils.findRequiredViewAsType(source, R.id.dynamic_let_stage, "field 'tv_stage'", TextView.class);
    target.stage_layout = Utils.findRequiredViewAsType(source, R.id.dynamic_stage_layout, "field 'stage_layout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeStageLayout target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are nulled, so this binder no longer refers to the
    // view.
    this.target = null;

    target.tv_name = null;
    target.iv_nav = null;
    target.tv_stage_name = null;
    target.tv_stage = null;
    target.stage_layout = null;
  }
}
