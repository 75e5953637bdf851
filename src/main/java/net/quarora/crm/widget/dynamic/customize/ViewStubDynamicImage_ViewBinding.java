/*
 * Wires a ViewStubDynamicImage to its title TextView and photo GridView by looking them up under a
 * source view, and nulls those fields again on unbind.
 */
package net.quarora.crm.widget.dynamic.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class ViewStubDynamicImage_ViewBinding implements Unbinder {
  private ViewStubDynamicImage target;

  @UiThread
  public ViewStubDynamicImage_ViewBinding(ViewStubDynamicImage target) {
    // The image row is both the binding target and the view searched, so its layout must already
    // be inflated into it.
    this(target, target);
  }

  @UiThread
  public ViewStubDynamicImage_ViewBinding(ViewStubDynamicImage target, View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_item_name, "field 'tv_title'", TextView.class);
    target.gridview_photo = Utils.findRequiredViewAsType(source, R.id.img_gridview, "field 'gridview_photo'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewStubDynamicImage target = this.target;
    // A second unbind throws here, because the first call has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.gridview_photo = null;
  }
}
