/*
 * Binds TaskListActivity's four @BindView fields to their views by id, and clears them again on
 * unbind.
 */
package net.quarora.crm.ui.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class TaskListActivity_ViewBinding implements Unbinder {
  private TaskListActivity target;

  @UiThread
  public TaskListActivity_ViewBinding(TaskListActivity target) {
    // Uses the window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskListActivity_ViewBinding(TaskListActivity target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a wrong view type fails here rather than leaving
    // a null field.
    target.tabStage = Utils.findRequiredViewAsType(source, R.id.tab_stage, "field 'tabStage'", TabLayout.class);
    target.contentViewPager = Utils.findRequiredViewAsType(source, R.id.pager_content, "field 'contentViewPager'", ViewPager.class);
    target.unconfirmlayout = Utils.findRequiredViewAsType(source, R.id.unconfirmlayout, "field 'unconfirmlayout'", RelativeLayout.class);
    target.tv_unconfirmcount = Utils.findRequiredViewAsType(source, R.id.tv_unconfirmcount, "field 'tv_unconfirmcount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskListActivity target = this.target;
    // A second unbind throws, since the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabStage = null;
    target.contentViewPager = null;
    target.unconfirmlayout = null;
    target.tv_unconfirmcount = null;
  }
}
