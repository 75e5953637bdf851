/*
 * Binds the function-count list activity's list (found under the content id) and its empty layout
 * onto its fields. The one-argument constructor uses the window's decor view as the search root,
 * and unbind nulls both fields and throws if it is called a second time.
 */
package net.quarora.crm.ui.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class CustomizeFuncCountListActivity_ViewBinding implements Unbinder {
  private CustomizeFuncCountListActivity target;

  @UiThread
  public CustomizeFuncCountListActivity_ViewBinding(CustomizeFuncCountListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomizeFuncCountListActivity_ViewBinding(CustomizeFuncCountListActivity target,
      View source) {
    this.target = target;

    // The layout id content fills the field listview, so the layout's id must be content rather
    // than listview.
    target.listview = Utils.findRequiredViewAsType(source, R.id.content, "field 'listview'", CustomizeXRecyclerView.class);
    target.emptylayout = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptylayout'", ListViewEmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeFuncCountListActivity target = this.target;
    // this.target is cleared below, which makes any later unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.emptylayout = null;
  }
}
