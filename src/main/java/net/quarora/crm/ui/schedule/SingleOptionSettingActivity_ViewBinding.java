/*
 * Finds the list and the two description TextViews of a SingleOptionSettingActivity in a view
 * tree, assigns them to the activity's fields, and clears those fields again in unbind.
 */
package net.quarora.crm.ui.schedule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;

public class SingleOptionSettingActivity_ViewBinding implements Unbinder {
  private SingleOptionSettingActivity target;

  @UiThread
  public SingleOptionSettingActivity_ViewBinding(SingleOptionSettingActivity target) {
    // Searches the window's decor view, so the activity's layout must be set before this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SingleOptionSettingActivity_ViewBinding(SingleOptionSettingActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the quoted text
    // names the field in the error message.
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", XRecyclerView.class);
    target.frontTextView = Utils.findRequiredViewAsType(source, R.id.frontdescription, "field 'frontTextView'", TextView.class);
    target.rearTextView = Utils.findRequiredViewAsType(source, R.id.reardescription, "field 'rearTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleOptionSettingActivity target = this.target;
    // Unbinding twice throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.frontTextView = null;
    target.rearTextView = null;
  }
}
