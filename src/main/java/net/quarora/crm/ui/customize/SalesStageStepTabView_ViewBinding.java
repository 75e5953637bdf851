/*
 * Fills the name label and icon fields of a SalesStageStepTabView from view ids and nulls them on
 * unbind. ButterKnife.bind(this) in that view reaches the one-argument constructor, so the view
 * itself is the root searched for the ids. A missing or mistyped view fails at construction rather
 * than at first use.
 */
package net.quarora.crm.ui.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class SalesStageStepTabView_ViewBinding implements Unbinder {
  private SalesStageStepTabView target;

  @UiThread
  public SalesStageStepTabView_ViewBinding(SalesStageStepTabView target) {
    // The tab view is both target and source, so the ids are found among the children it inflated
    // into itself.
    this(target, target);
  }

  @UiThread
  public SalesStageStepTabView_ViewBinding(SalesStageStepTabView target, View source) {
    this.target = target;

    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tab_push_name, "field 'tv_name'", TextView.class);
    target.iv_icon = Utils.findRequiredViewAsType(source, R.id.tab_push_icon, "field 'iv_icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SalesStageStepTabView target = this.target;
    // The target is cleared on the first unbind, so any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_name = null;
    target.iv_icon = null;
  }
}
