/*
 * ButterKnife binding that assigns the two FormItemView fields of FilterRangeIntActivity from its
 * view tree and sets them back to null on unbind.
 */
package net.quarora.crm.ui.filter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.fieldlabel.formitem.FormItemView;

public class FilterRangeIntActivity_ViewBinding implements Unbinder {
  private FilterRangeIntActivity target;

  @UiThread
  public FilterRangeIntActivity_ViewBinding(FilterRangeIntActivity target) {
    // Binding from the window's decor view searches the whole activity layout, so setContentView
    // must run before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FilterRangeIntActivity_ViewBinding(FilterRangeIntActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is not a
    // FormItemView.
    target.let_begin = Utils.findRequiredViewAsType(source, R.id.filter_range_begin, "field 'let_begin'", FormItemView.class);
    target.let_end = Utils.findRequiredViewAsType(source, R.id.filter_range_end, "field 'let_end'", FormItemView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterRangeIntActivity target = this.target;
    // A second unbind fails here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.let_begin = null;
    target.let_end = null;
  }
}
