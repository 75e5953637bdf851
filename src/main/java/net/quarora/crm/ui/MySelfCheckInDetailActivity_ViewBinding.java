/*
 * Connects a MySelfCheckInDetailActivity to the views of its layout. A constructor looks up eight
 * views by resource id, casts each to TextView or ImageView and stores it in the matching activity
 * field, and unbind later sets those fields back to null. The views must already exist when a
 * constructor runs, so binding has to follow setting the content view.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class MySelfCheckInDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind uses null here to tell that the bindings
   * were already cleared.
   */
  private MySelfCheckInDetailActivity target;

  @UiThread
  public MySelfCheckInDetailActivity_ViewBinding(MySelfCheckInDetailActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MySelfCheckInDetailActivity_ViewBinding(MySelfCheckInDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view is not of the given class;
    // the quoted text names the field in that exception's message.
    target.myselfCheckinLocation = Utils.findRequiredViewAsType(source, R.id.myself_checkin_location, "field 'myselfCheckinLocation'", TextView.class);
    target.myselfCheckinTime = Utils.findRequiredViewAsType(source, R.id.myself_checkin_time, "field 'myselfCheckinTime'", TextView.class);
    target.myselfCheckinDate = Utils.findRequiredViewAsType(source, R.id.myself_checkin_date, "field 'myselfCheckinDate'", TextView.class);
    target.myselfCheckinWeek = Utils.findRequiredViewAsType(source, R.id.myself_checkin_week, "field 'myselfCheckinWeek'", TextView.class);
    target.myselfCheckinFlag = Utils.findRequiredViewAsType(source, R.id.myself_checkin_flag, "field 'myselfCheckinFlag'", ImageView.class);
    target.myselfCheckinDetail = Utils.findRequiredViewAsType(source, R.id.myself_checkin_detail, "field 'myselfCheckinDetail'", TextView.class);
    target.myselfCheckinRemarklabel = Utils.findRequiredViewAsType(source, R.id.myself_checkin_remarklabel, "field 'myselfCheckinRemarklabel'", TextView.class);
    target.myselfCheckinRemarkDetail = Utils.findRequiredViewAsType(source, R.id.myself_checkin_remarkdetail, "field 'myselfCheckinRemarkDetail'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MySelfCheckInDetailActivity target = this.target;
    // A second call to unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field stops the activity from holding the views after unbinding.
    target.myselfCheckinLocation = null;
    target.myselfCheckinTime = null;
    target.myselfCheckinDate = null;
    target.myselfCheckinWeek = null;
    target.myselfCheckinFlag = null;
    target.myselfCheckinDetail = null;
    target.myselfCheckinRemarklabel = null;
    target.myselfCheckinRemarkDetail = null;
  }
}
