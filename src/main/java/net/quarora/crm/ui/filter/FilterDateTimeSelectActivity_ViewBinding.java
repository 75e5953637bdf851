/*
 * Connects FilterDateTimeSelectActivity's let_begin and let_end fields to the views with ids
 * filter_dateselect_begin and filter_dateselect_end. The one-argument constructor searches the
 * activity's decor view, while the two-argument one searches the source view it is given. unbind
 * nulls both fields and keeps no reference to the activity.
 */
package net.quarora.crm.ui.filter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.fieldlabel.formitem.FormItemView;

public class FilterDateTimeSelectActivity_ViewBinding implements Unbinder {
  private FilterDateTimeSelectActivity target;

  @UiThread
  public FilterDateTimeSelectActivity_ViewBinding(FilterDateTimeSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FilterDateTimeSelectActivity_ViewBinding(FilterDateTimeSelectActivity target, View source) {
    this.target = target;

    target.let_begin = Utils.findRequiredViewAsType(source, R.id.filter_dateselect_begin, "field 'let_begin'", FormItemView.class);
    target.let_end = Utils.findRequiredViewAsType(source, R.id.filter_dateselect_end, "field 'let_end'", FormItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterDateTimeSelectActivity target = this.target;
    // target is cleared before the fields, so a second unbind call throws IllegalStateException
    // instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.let_begin = null;
    target.let_end = null;
  }
}
