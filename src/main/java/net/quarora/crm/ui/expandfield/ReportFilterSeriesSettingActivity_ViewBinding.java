/*
 * Binds the activity's seriesSettingList field to the series_setting view, looked up in the
 * window's decor view unless another root is passed, and clears it on unbind. The lookup throws if
 * the view is missing. A second unbind throws IllegalStateException because target is nulled by
 * the first.
 */
package net.quarora.crm.ui.expandfield;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;

public class ReportFilterSeriesSettingActivity_ViewBinding implements Unbinder {
  private ReportFilterSeriesSettingActivity target;

  @UiThread
  public ReportFilterSeriesSettingActivity_ViewBinding(ReportFilterSeriesSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportFilterSeriesSettingActivity_ViewBinding(ReportFilterSeriesSettingActivity target,
      View source) {
    this.target = target;

    target.seriesSettingList = Utils.findRequiredViewAsType(source, R.id.series_setting, "field 'seriesSettingList'", XRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportFilterSeriesSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seriesSettingList = null;
  }
}
