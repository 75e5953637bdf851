/*
 * Binds the manager-selection screen's contact list, letter sidebar, letter overlay and search box
 * by id into the activity's fields, and clears them on unbind. The one-argument constructor uses
 * the window's decor view as the search root.
 */
package net.quarora.crm.ui.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.SideBar;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;

public class CustomizeTranferSelectManagerActivity_ViewBinding implements Unbinder {
  private CustomizeTranferSelectManagerActivity target;

  @UiThread
  public CustomizeTranferSelectManagerActivity_ViewBinding(
      CustomizeTranferSelectManagerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomizeTranferSelectManagerActivity_ViewBinding(
      CustomizeTranferSelectManagerActivity target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or of another type, so the activity never sees a
    // partly bound set of these four fields.
    target.contactListView = Utils.findRequiredViewAsType(source, R.id.contact_single_listview, "field 'contactListView'", CustomizeXRecyclerView.class);
    target.filter_letters = Utils.findRequiredViewAsType(source, R.id.filter_letters, "field 'filter_letters'", SideBar.class);
    target.overlay = Utils.findRequiredViewAsType(source, R.id.tv_letter, "field 'overlay'", TextView.class);
    target.searchView_contact = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchView_contact'", com.quarora.widgetlib.common.SearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeTranferSelectManagerActivity target = this.target;
    // Unbinding twice throws, because the first call clears the target before nulling the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactListView = null;
    target.filter_letters = null;
    target.overlay = null;
    target.searchView_contact = null;
  }
}
