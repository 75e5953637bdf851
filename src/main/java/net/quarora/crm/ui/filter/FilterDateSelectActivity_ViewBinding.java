/*
 * Binds FilterDateSelectActivity's begin and end form items to their views and clears them on
 * unbind. The one-argument constructor binds against the activity's window decor view.
 */
package net.quarora.crm.ui.filter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.fieldlabel.formitem.FormItemView;

public class FilterDateSelectActivity_ViewBinding implements Unbinder {
  private FilterDateSelectActivity target;

  @UiThread
  public FilterDateSelectActivity_ViewBinding(FilterDateSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FilterDateSelectActivity_ViewBinding(FilterDateSelectActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if either view is missing or is not a FormItemView, so both
    // must exist in the layout at bind time.
    target.let_begin = Utils.findRequiredViewAsType(source, R.id.filter_dateselect_begin, "field 'let_begin'", FormItemView.class);
    target.let_end = Utils.findRequiredViewAsType(source, R.id.filter_dateselect_end, "field 'let_end'", FormItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterDateSelectActivity target = this.target;
    // Unbinding twice throws, since target is cleared on the first call. Afterwards both fields
    // are null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.let_begin = null;
    target.let_end = null;
  }
}
