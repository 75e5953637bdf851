/*
 * Binds the six views of a key-event row. The constructor finds each id in the source view, checks
 * its type and assigns it to the row's field, and unbind later clears those fields.
 * findRequiredViewAsType throws if a view is missing or has another type, so the layout must
 * contain all six ids.
 */
package net.quarora.crm.ui.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;

public class SalesStageKeyEvent_ViewBinding implements Unbinder {
  private SalesStageKeyEvent target;

  @UiThread
  public SalesStageKeyEvent_ViewBinding(SalesStageKeyEvent target) {
    // The row is its own source view, because it inflates the layout into itself.
    this(target, target);
  }

  @UiThread
  public SalesStageKeyEvent_ViewBinding(SalesStageKeyEvent target, View source) {
    this.target = target;

    target.keyroot = Utils.findRequiredViewAsType(source, R.id.keyevent_root, "field 'keyroot'", LinearLayout.class);
    target.cb_keyEvent = Utils.findRequiredViewAsType(source, R.id.item_key_event_cb, "field 'cb_keyEvent'", CheckBox.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_key_event_name, "field 'tv_name'", TextView.class);
    target.iv_icon = Utils.findRequiredViewAsType(source, R.id.iv_key_event_file_icon, "field 'iv_icon'", ImageView.class);
    target.filelist = Utils.findRequiredViewAsType(source, R.id.filelist, "field 'filelist'", XRecyclerView.class);
    target.layout_download = Utils.findRequiredViewAsType(source, R.id.layout_download, "field 'layout_download'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SalesStageKeyEvent target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.keyroot = null;
    target.cb_keyEvent = null;
    target.tv_name = null;
    target.iv_icon = null;
    target.filelist = null;
    target.layout_download = null;
  }
}
