/*
 * Binds the activity's annotated view fields to views in the layout and clears them again. The
 * one-argument constructor searches the window's decor view. The two-argument one looks up each id
 * under the given root and assigns it with its expected type. unbind nulls every bound field and
 * throws if the bindings were already cleared.
 */
package net.quarora.crm.ui.contact;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.SearchView;
import com.quarora.widgetlib.common.SideBar;
import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;

public class CommonContactMutiChoiceActivity_ViewBinding implements Unbinder {
  private CommonContactMutiChoiceActivity target;

  @UiThread
  public CommonContactMutiChoiceActivity_ViewBinding(CommonContactMutiChoiceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommonContactMutiChoiceActivity_ViewBinding(CommonContactMutiChoiceActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type.
    target.contactListView = Utils.findRequiredViewAsType(source, R.id.contact_mutiple_listview, "field 'contactListView'", XRecyclerView.class);
    target.btn_submit = Utils.findRequiredViewAsType(source, R.id.contact_mutiplechoice_submit, "field 'btn_submit'", Button.class);
    target.scrollIconView = Utils.findRequiredViewAsType(source, R.id.contact_mutiple_scrollicon, "field 'scrollIconView'", LinearLayout.class);
    target.searchView_contact = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchView_contact'", SearchView.class);
    target.overlay = Utils.findRequiredViewAsType(source, R.id.tv_letter, "field 'overlay'", TextView.class);
    target.filter_letters = Utils.findRequiredViewAsType(source, R.id.filter_letters, "field 'filter_letters'", SideBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonContactMutiChoiceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind fail instead of repeating the work.
    this.target = null;

    target.contactListView = null;
    target.btn_submit = null;
    target.scrollIconView = null;
    target.searchView_contact = null;
    target.overlay = null;
    target.filter_letters = null;
  }
}
