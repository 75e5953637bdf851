/*
 * Connects the activity's six view fields to their views by id and clears them again on unbind.
 * The one-argument constructor searches the window's decor view; each lookup fails when the id is
 * absent or the view has another type. unbind can run once; a second call throws
 * IllegalStateException because target is already null.
 */
package net.quarora.crm.ui.contract;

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

public class EntityReturnMoneyListActivity_ViewBinding implements Unbinder {
  private EntityReturnMoneyListActivity target;

  @UiThread
  public EntityReturnMoneyListActivity_ViewBinding(EntityReturnMoneyListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityReturnMoneyListActivity_ViewBinding(EntityReturnMoneyListActivity target,
      View source) {
    this.target = target;

    // The quoted field description is used in the error raised when a required view is missing or
    // of the wrong type.
    target.listview = Utils.findRequiredViewAsType(source, R.id.list, "field 'listview'", CustomizeXRecyclerView.class);
    target.emptylayout = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptylayout'", ListViewEmptyLayout.class);
    target.entity_container = Utils.findRequiredViewAsType(source, R.id.contract_container, "field 'entity_container'", RelativeLayout.class);
    target.contract_name = Utils.findRequiredViewAsType(source, R.id.contract_name, "field 'contract_name'", TextView.class);
    target.contract_money_pay = Utils.findRequiredViewAsType(source, R.id.contract_money_pay, "field 'contract_money_pay'", TextView.class);
    target.contract_money_total = Utils.findRequiredViewAsType(source, R.id.contract_money_total, "field 'contract_money_total'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityReturnMoneyListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any repeat call hits the check above instead of
    // nulling fields twice.
    this.target = null;

    target.listview = null;
    target.emptylayout = null;
    target.entity_container = null;
    target.contract_name = null;
    target.contract_money_pay = null;
    target.contract_money_total = null;
  }
}
