/*
 * Connects the activity's annotated view fields to views in its layout by id, and releases them
 * again on unbind. The one-argument constructor searches the window's decor view, so it only works
 * once the content view is set, as onCreate does before calling ButterKnife.bind.
 */
package net.quarora.crm.ui.email;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.SearchView;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CustomizeXRecyclerView;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;

public class EmailCustContactListActivity_ViewBinding implements Unbinder {
  private EmailCustContactListActivity target;

  @UiThread
  public EmailCustContactListActivity_ViewBinding(EmailCustContactListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmailCustContactListActivity_ViewBinding(EmailCustContactListActivity target,
      View source) {
    this.target = target;

    // Each lookup is required. If the id is missing from source or the view has another type, an
    // exception names the field.
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", CustomizeXRecyclerView.class);
    target.searchview = Utils.findRequiredViewAsType(source, R.id.searchview, "field 'searchview'", SearchView.class);
    target.scrollIconView = Utils.findRequiredViewAsType(source, R.id.contact_mutiple_scrollicon, "field 'scrollIconView'", LinearLayout.class);
    target.btn_submit = Utils.findRequiredViewAsType(source, R.id.contact_mutiplechoice_submit, "field 'btn_submit'", TextView.class);
    target.emptyview = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptyview'", ListViewEmptyLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailCustContactListActivity target = this.target;
    // A second unbind throws, because the first one drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the activity no longer refers to these views.
    target.listview = null;
    target.searchview = null;
    target.scrollIconView = null;
    target.btn_submit = null;
    target.emptyview = null;
  }
}
