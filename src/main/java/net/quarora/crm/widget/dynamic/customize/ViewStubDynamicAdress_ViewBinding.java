/*
 * Connects ViewStubDynamicAdress's title and address fields to views found by id, and clears them
 * in unbind.
 */
package net.quarora.crm.widget.dynamic.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class ViewStubDynamicAdress_ViewBinding implements Unbinder {
  private ViewStubDynamicAdress target;

  @UiThread
  public ViewStubDynamicAdress_ViewBinding(ViewStubDynamicAdress target) {
    // The view serves as its own source, matching ButterKnife.bind(this) after it inflates into
    // itself.
    this(target, target);
  }

  @UiThread
  public ViewStubDynamicAdress_ViewBinding(ViewStubDynamicAdress target, View source) {
    this.target = target;

    // Both ids must be present in the inflated layout with TextView types, or binding throws.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_item_name, "field 'tv_title'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.item_customerdynamic_location, "field 'tv_address'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewStubDynamicAdress target = this.target;
    // A second unbind throws, and the target reference is dropped before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_address = null;
  }
}
