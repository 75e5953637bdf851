/*
 * Connects MySelfCheckInActivity's view fields to their layout views. The constructor looks up
 * each view by id under a source view and assigns it to the matching field. A view that is missing
 * or of the wrong type makes ButterKnife's required lookup throw. unbind clears every field and
 * the target, so a second call fails.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class MySelfCheckInActivity_ViewBinding implements Unbinder {
  private MySelfCheckInActivity target;

  @UiThread
  public MySelfCheckInActivity_ViewBinding(MySelfCheckInActivity target) {
    // The one-argument form searches the whole window via the decor view, so the layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MySelfCheckInActivity_ViewBinding(MySelfCheckInActivity target, View source) {
    this.target = target;

    // Each lookup names the field in its error message. Note that tv_retry is bound to the id
    // tv_scan.
    target.layout_takephoto = Utils.findRequiredViewAsType(source, R.id.myself_checkin_takephoto, "field 'layout_takephoto'", RelativeLayout.class);
    target.layout_bg = Utils.findRequiredViewAsType(source, R.id.myself_checkin_timecontainer, "field 'layout_bg'", RelativeLayout.class);
    target.iv_photo = Utils.findRequiredViewAsType(source, R.id.myself_checkin_photo, "field 'iv_photo'", ImageView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.myself_checkin_address, "field 'tv_address'", TextView.class);
    target.iv_retry = Utils.findRequiredViewAsType(source, R.id.iv_retry, "field 'iv_retry'", ImageView.class);
    target.iv_onduty = Utils.findRequiredViewAsType(source, R.id.myself_checkin_onduty, "field 'iv_onduty'", TextView.class);
    target.iv_offduty = Utils.findRequiredViewAsType(source, R.id.myself_checkin_offduty, "field 'iv_offduty'", TextView.class);
    target.scrollview = Utils.findRequiredViewAsType(source, R.id.myself_checkin_scrollview, "field 'scrollview'", ScrollView.class);
    target.tv_date = Utils.findRequiredViewAsType(source, R.id.myself_checkin_date, "field 'tv_date'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.myself_checkin_time, "field 'tv_time'", TextView.class);
    target.et_remark = Utils.findRequiredViewAsType(source, R.id.myself_checkin_remark, "field 'et_remark'", EditText.class);
    target.tv_retry = Utils.findRequiredViewAsType(source, R.id.tv_scan, "field 'tv_retry'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MySelfCheckInActivity target = this.target;
    // Clearing target before the fields means a repeated unbind throws instead of silently running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_takephoto = null;
    target.layout_bg = null;
    target.iv_photo = null;
    target.tv_address = null;
    target.iv_retry = null;
    target.iv_onduty = null;
    target.iv_offduty = null;
    target.scrollview = null;
    target.tv_date = null;
    target.tv_time = null;
    target.et_remark = null;
    target.tv_retry = null;
  }
}
