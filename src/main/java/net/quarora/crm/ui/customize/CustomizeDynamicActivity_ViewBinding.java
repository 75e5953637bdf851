/*
 * Binds CustomizeDynamicActivity's recycler list, tab menu container and fixed tab layout from a
 * root view, and sets them to null in unbind(). The one-argument constructor searches the activity
 * window's decor view, so it must run after the content view is set. Each view is required by both
 * id and type. unbind() can be called only once: afterwards the target reference is null and a
 * repeat call throws IllegalStateException.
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

public class CustomizeDynamicActivity_ViewBinding implements Unbinder {
  private CustomizeDynamicActivity target;

  @UiThread
  public CustomizeDynamicActivity_ViewBinding(CustomizeDynamicActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomizeDynamicActivity_ViewBinding(CustomizeDynamicActivity target, View source) {
    this.target = target;

    target.listview = Utils.findRequiredViewAsType(source, R.id.customize_dynamic_list, "field 'listview'", CustomizeXRecyclerView.class);
    target.layout_tabmenu = Utils.findRequiredViewAsType(source, R.id.customize_dynamic_tabmenu, "field 'layout_tabmenu'", CustomizeTabMenuContainer.class);
    target.fixTablayout = Utils.findRequiredViewAsType(source, R.id.customize_dynamic_fixlayout, "field 'fixTablayout'", DynamicFixTabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeDynamicActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.layout_tabmenu = null;
    target.fixTablayout = null;
  }
}
