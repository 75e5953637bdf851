/*
 * Binds an order return-money list screen to its layout: the constructor looks up six views by
 * resource id in a root view and stores them in the activity's fields, and unbind sets those
 * fields back to null. The one-argument constructor uses the window's decor view as the root, so
 * it must run after the activity's content view is set. unbind works once; a second call throws.
 */
package net.quarora.crm.ui.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class EntityOrderReturnMoneyListActivity_ViewBinding implements Unbinder {
  private EntityOrderReturnMoneyListActivity target;

  @UiThread
  public EntityOrderReturnMoneyListActivity_ViewBinding(EntityOrderReturnMoneyListActivity target) {
    // The decor view is the root of the whole window, so every id in the content layout can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityOrderReturnMoneyListActivity_ViewBinding(EntityOrderReturnMoneyListActivity target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is absent or the view is
    // of another type; the string is used only for that message.
    target.listview = Utils.findRequiredViewAsType(source, R.id.list, "field 'listview'", CustomizeXRecyclerView.class);
    target.emptylayout = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptylayout'", ListViewEmptyLayout.class);
    target.contract_container = Utils.findRequiredViewAsType(source, R.id.contract_container, "field 'contract_container'", RelativeLayout.class);
    target.contract_name = Utils.findRequiredViewAsType(source, R.id.contract_name, "field 'contract_name'", TextView.class);
    target.contract_money_pay = Utils.findRequiredViewAsType(source, R.id.contract_money_pay, "field 'contract_money_pay'", TextView.class);
    target.contract_money_total = Utils.findRequiredViewAsType(source, R.id.contract_money_total, "field 'contract_money_total'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityOrderReturnMoneyListActivity target = this.target;
    // Clearing this.target before the fields makes any later unbind call hit this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.listview = null;
    target.emptylayout = null;
    target.contract_container = null;
    target.contract_name = null;
    target.contract_money_pay = null;
    target.contract_money_total = null;
  }
}
