/*
 * Binds FilterActivity's container and scroll-bar fields to their views and clears them again on
 * unbind. The one-argument constructor binds against the activity's window decor view.
 */
package net.quarora.crm.ui.filter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.filterfield.base.FilterLabelContainerView;
import net.quarora.crm.widget.filterfield.base.FilterLabelScrollBar;

public class FilterActivity_ViewBinding implements Unbinder {
  private FilterActivity target;

  @UiThread
  public FilterActivity_ViewBinding(FilterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FilterActivity_ViewBinding(FilterActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view with the id is missing or has another type, so the
    // layout must hold both views before binding.
    target.filter_scrollbar = Utils.findRequiredViewAsType(source, R.id.filter_scrollbar, "field 'filter_scrollbar'", FilterLabelScrollBar.class);
    target.filter_container = Utils.findRequiredViewAsType(source, R.id.filter_filtertabbar_container, "field 'filter_container'", FilterLabelContainerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterActivity target = this.target;
    // A second unbind throws because target is nulled on the first. After unbinding, the activity
    // no longer holds references to these views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filter_scrollbar = null;
    target.filter_container = null;
  }
}
