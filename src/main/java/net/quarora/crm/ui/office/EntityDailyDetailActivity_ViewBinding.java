/*
 * Looks up the detail activity's list view by id and assigns it to listView; unbind clears that
 * field and drops the target.
 */
package net.quarora.crm.ui.office;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;

public class EntityDailyDetailActivity_ViewBinding implements Unbinder {
  private EntityDailyDetailActivity target;

  @UiThread
  public EntityDailyDetailActivity_ViewBinding(EntityDailyDetailActivity target) {
    // With no explicit root, views are searched under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityDailyDetailActivity_ViewBinding(EntityDailyDetailActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.dailyinfo_list, "field 'listView'", XRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityDailyDetailActivity target = this.target;
    // A second unbind throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
