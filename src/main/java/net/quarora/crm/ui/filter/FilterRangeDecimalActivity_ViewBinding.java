/*
 * Connects FilterRangeDecimalActivity's let_begin and let_end fields to the views with ids
 * filter_range_begin and filter_range_end, checking that each is a FormItemView. The one-argument
 * constructor searches the activity's decor view, while the other searches the view it is given.
 * unbind nulls both fields.
 */
package net.quarora.crm.ui.filter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.fieldlabel.formitem.FormItemView;

public class FilterRangeDecimalActivity_ViewBinding implements Unbinder {
  private FilterRangeDecimalActivity target;

  @UiThread
  public FilterRangeDecimalActivity_ViewBinding(FilterRangeDecimalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FilterRangeDecimalActivity_ViewBinding(FilterRangeDecimalActivity target, View source) {
    this.target = target;

    target.let_begin = Utils.findRequiredViewAsType(source, R.id.filter_range_begin, "field 'let_begin'", FormItemView.class);
    target.let_end = Utils.findRequiredViewAsType(source, R.id.filter_range_end, "field 'let_end'", FormItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterRangeDecimalActivity target = this.target;
    // target is nulled first, so calling unbind again throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.let_begin = null;
    target.let_end = null;
  }
}
