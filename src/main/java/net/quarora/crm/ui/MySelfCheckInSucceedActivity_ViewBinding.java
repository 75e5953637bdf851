/*
 * Binds the four view fields of MySelfCheckInSucceedActivity and wires two click handlers: the
 * review view calls reviewRecords and the exit view calls exit. unbind nulls the fields, then
 * removes both listeners through the references kept in reviewView and exitView, since the
 * activity fields are already null by that point.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

import net.quarora.crm.R;

public class MySelfCheckInSucceedActivity_ViewBinding implements Unbinder {
  private MySelfCheckInSucceedActivity target;

  /**
   * Kept so that unbind can detach this view's click listener after the activity field is cleared.
   */
  private View reviewView;

  private View exitView;

  @UiThread
  public MySelfCheckInSucceedActivity_ViewBinding(MySelfCheckInSucceedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MySelfCheckInSucceedActivity_ViewBinding(final MySelfCheckInSucceedActivity target,
      View source) {
    this.target = target;

    View view;
    // Looked up once as a plain View, so the same reference both fills the field and receives the
    // listener; the message names both the field and the method.
    view = Utils.findRequiredView(source, R.id.checkin_result_review, "field 'checkinResultReview' and method 'reviewRecords'");
    target.checkinResultReview = Utils.castView(view, R.id.checkin_result_review, "field 'checkinResultReview'", TextView.class);
    reviewView = view;
    // DebouncingOnClickListener ignores a click that follows another too closely, so a double tap
    // does not open the records screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.reviewRecords();
      }
    });
    view = Utils.findRequiredView(source, R.id.checkin_result_exit, "field 'checkinResultExit' and method 'exit'");
    target.checkinResultExit = Utils.castView(view, R.id.checkin_result_exit, "field 'checkinResultExit'", ImageView.class);
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.exit();
      }
    });
    target.checkinResultText = Utils.findRequiredViewAsType(source, R.id.checkin_result_tv, "field 'checkinResultText'", TextView.class);
    target.cardview = Utils.findRequiredViewAsType(source, R.id.card_animation_view, "field 'cardview'", LottieAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MySelfCheckInSucceedActivity target = this.target;
    // A second call to unbind throws here, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkinResultReview = null;
    target.checkinResultExit = null;
    target.checkinResultText = null;
    target.cardview = null;

    // Removing the listeners stops the views from holding the activity through the anonymous
    // listeners, which capture target.
    reviewView.setOnClickListener(null);
    reviewView = null;
    exitView.setOnClickListener(null);
    exitView = null;
  }
}
