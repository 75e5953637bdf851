/*
 * Binds the three views of a SalesStageKyeEvent (a check box, a name label and an icon) to its
 * fields by looking up layout ids under a source view, and nulls those fields again on unbind. The
 * one-argument constructor uses the target itself as the source, so the target must already
 * contain those views. unbind may run only once per binding.
 */
package net.quarora.crm.ui.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class SalesStageKyeEvent_ViewBinding implements Unbinder {
  private SalesStageKyeEvent target;

  @UiThread
  public SalesStageKyeEvent_ViewBinding(SalesStageKyeEvent target) {
    this(target, target);
  }

  @UiThread
  public SalesStageKyeEvent_ViewBinding(SalesStageKyeEvent target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is missing under source or
    // the view found is of another type.
    target.cb_keyEvent = Utils.findRequiredViewAsType(source, R.id.item_key_event_cb, "field 'cb_keyEvent'", CheckBox.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_key_event_name, "field 'tv_name'", TextView.class);
    target.iv_icon = Utils.findRequiredViewAsType(source, R.id.iv_key_event_file_icon, "field 'iv_icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SalesStageKyeEvent target = this.target;
    // A second unbind finds target already cleared and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cb_keyEvent = null;
    target.tv_name = null;
    target.iv_icon = null;
  }
}
