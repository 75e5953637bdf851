/*
 * Connects FilterMultiSelectActivity's listView and options_layout fields to the views with ids
 * formfield_multiselect_listview and options_layout, checking each view's type. The one-argument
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
import net.quarora.crm.widget.OptionsConfirmLayout;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;

public class FilterMultiSelectActivity_ViewBinding implements Unbinder {
  private FilterMultiSelectActivity target;

  @UiThread
  public FilterMultiSelectActivity_ViewBinding(FilterMultiSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FilterMultiSelectActivity_ViewBinding(FilterMultiSelectActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.formfield_multiselect_listview, "field 'listView'", CustomizeXRecyclerView.class);
    target.options_layout = Utils.findRequiredViewAsType(source, R.id.options_layout, "field 'options_layout'", OptionsConfirmLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterMultiSelectActivity target = this.target;
    // Clearing target before the fields makes any repeated unbind throw IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.options_layout = null;
  }
}
