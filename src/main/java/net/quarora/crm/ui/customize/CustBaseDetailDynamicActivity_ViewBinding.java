/*
 * Fills the three @BindView fields of CustBaseDetailDynamicActivity by finding each view id under
 * a root view, and clears those fields again in unbind.
 */
package net.quarora.crm.ui.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.dynamic.customize.CustomizeTabMenuContainer;
import net.quarora.crm.widget.dynamic.indicatortabmenu.DynamicFixTabLayout;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;

public class CustBaseDetailDynamicActivity_ViewBinding implements Unbinder {
  private CustBaseDetailDynamicActivity target;

  @UiThread
  public CustBaseDetailDynamicActivity_ViewBinding(CustBaseDetailDynamicActivity target) {
    // With no root given, the lookups search the activity window's decor view, so setContentView
    // must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustBaseDetailDynamicActivity_ViewBinding(CustBaseDetailDynamicActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted field name goes into that error message.
    target.listview = Utils.findRequiredViewAsType(source, R.id.customize_dynamic_list, "field 'listview'", CustomizeXRecyclerView.class);
    target.layout_tabmenu = Utils.findRequiredViewAsType(source, R.id.customize_dynamic_tabmenu, "field 'layout_tabmenu'", CustomizeTabMenuContainer.class);
    target.fixTablayout = Utils.findRequiredViewAsType(source, R.id.customize_dynamic_fixlayout, "field 'fixTablayout'", DynamicFixTabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustBaseDetailDynamicActivity target = this.target;
    // The first unbind clears target, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.layout_tabmenu = null;
    target.fixTablayout = null;
  }
}
