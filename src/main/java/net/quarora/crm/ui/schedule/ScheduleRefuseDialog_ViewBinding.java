package net.quarora.crm.ui.schedule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.quarora.crm.R;

/**
 * @Description: 日程拒绝对话框的视图绑定
 */

public class ScheduleRefuseDialog_ViewBinding implements Unbinder {
  /**
   * Non-null only while bound; unbind clears it and uses it to detect a second call.
   */
  private ScheduleRefuseDialog target;

  private View cancelButtonView;
  private View refuseButtonView;

  @UiThread
  public ScheduleRefuseDialog_ViewBinding(ScheduleRefuseDialog target, View source) {
    this.target = target;

    // findRequiredView throws if the id is absent, and the message names the field and method.
    target.refuseReasonEditText =
        Utils.findRequiredViewAsType(source, R.id.edittext_schedule_refusereason,
            "field 'refuseReasonEditText'", EditText.class);

    View cancelButtonView =
        Utils.findRequiredView(source, R.id.button_schedulerefuse_cancel,
            "field 'cancelButton' and method 'toCancel'");
    target.cancelButton =
        Utils.castView(cancelButtonView, R.id.button_schedulerefuse_cancel, "field 'cancelButton'",
            Button.class);
    // Kept so unbind can remove the listener later.
    this.cancelButtonView = cancelButtonView;
    // The debouncing listener drops repeat clicks that arrive in quick succession, so toCancel and
    // toRefuse do not run twice for one double tap.
    cancelButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.toCancel();
      }
    });

    View refuseButtonView =
        Utils.findRequiredView(source, R.id.button_schedulerefuse_refuse,
            "field 'refuseButton' and method 'toRefuse'");
    target.refuseButton =
        Utils.castView(refuseButtonView, R.id.button_schedulerefuse_refuse, "field 'refuseButton'",
            Button.class);
    this.refuseButtonView = refuseButtonView;
    refuseButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.toRefuse();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    ScheduleRefuseDialog target = this.target;
    // Calling unbind a second time throws.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refuseReasonEditText = null;
    target.cancelButton = null;
    target.refuseButton = null;

    // Removing the listeners keeps these views from holding on to the dialog after unbind.
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    refuseButtonView.setOnClickListener(null);
    refuseButtonView = null;
  }
}
