/*
 * Finds the three contact lists and the submit button by id in a view tree and writes them into
 * the activity's fields; unbind sets them all back to null and may run only once.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.CallMeetingContactMultiSelect;

public class CallMeetingActivity_ViewBinding implements Unbinder {
  private CallMeetingActivity target;

  @UiThread
  public CallMeetingActivity_ViewBinding(CallMeetingActivity target) {
    // Without a source view, the search runs over the window's decor view, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallMeetingActivity_ViewBinding(CallMeetingActivity target, View source) {
    this.target = target;

    // A required lookup: a missing id or a view of another type fails here, naming the field in
    // the message.
    target.listview_localcontact = Utils.findRequiredViewAsType(source, R.id.listview_localcontact, "field 'listview_localcontact'", CallMeetingContactMultiSelect.class);
    target.listview_entitycontact = Utils.findRequiredViewAsType(source, R.id.listview_entitycontact, "field 'listview_entitycontact'", CallMeetingContactMultiSelect.class);
    target.listview_phonecontact = Utils.findRequiredViewAsType(source, R.id.listview_phonecontact, "field 'listview_phonecontact'", CallMeetingContactMultiSelect.class);
    target.btn_submit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btn_submit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallMeetingActivity target = this.target;
    // target is cleared before the fields, so any later unbind call throws instead of touching a
    // released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview_localcontact = null;
    target.listview_entitycontact = null;
    target.listview_phonecontact = null;
    target.btn_submit = null;
  }
}
