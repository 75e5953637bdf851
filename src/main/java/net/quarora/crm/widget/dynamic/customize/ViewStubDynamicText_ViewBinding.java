/*
 * Finds the title and content TextViews of a ViewStubDynamicText by resource ID and stores them in
 * its fields; unbind nulls them and releases the target.
 */
package net.quarora.crm.widget.dynamic.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class ViewStubDynamicText_ViewBinding implements Unbinder {
  private ViewStubDynamicText target;

  @UiThread
  public ViewStubDynamicText_ViewBinding(ViewStubDynamicText target) {
    // The row is both target and search root, since its layout is inflated into itself.
    this(target, target);
  }

  @UiThread
  public ViewStubDynamicText_ViewBinding(ViewStubDynamicText target, View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_item_name, "field 'tv_title'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.item_customerdynamic_content, "field 'tv_content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewStubDynamicText target = this.target;
    // Unbinding twice throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_content = null;
  }
}
