/*
 * Binds the five views of ScheduleFilterSettingActivity to its fields by resource id and clears
 * them again on unbind.
 */
package net.quarora.crm.ui.schedule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;

/**
 * Holds the activity only until unbind is called.
 */
public class ScheduleFilterSettingActivity_ViewBinding implements Unbinder {
  private ScheduleFilterSettingActivity target;

  @UiThread
  public ScheduleFilterSettingActivity_ViewBinding(ScheduleFilterSettingActivity target) {
    // Uses the window's decor view as the root that every lookup searches.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScheduleFilterSettingActivity_ViewBinding(ScheduleFilterSettingActivity target,
      View source) {
    this.target = target;

    // Each lookup throws if the view is missing or of another type, naming the field in the
    // message.
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", XRecyclerView.class);
    target.frontTextView = Utils.findRequiredViewAsType(source, R.id.frontdescription, "field 'frontTextView'", TextView.class);
    target.rearTextView = Utils.findRequiredViewAsType(source, R.id.reardescription, "field 'rearTextView'", TextView.class);
    target.taskCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_schedule_showtask, "field 'taskCheckBox'", CheckBox.class);
    target.finishedTaskCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_schedule_showfinishedtask, "field 'finishedTaskCheckBox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleFilterSettingActivity target = this.target;
    // target is cleared before the fields, so a second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.frontTextView = null;
    target.rearTextView = null;
    target.taskCheckBox = null;
    target.finishedTaskCheckBox = null;
  }
}
