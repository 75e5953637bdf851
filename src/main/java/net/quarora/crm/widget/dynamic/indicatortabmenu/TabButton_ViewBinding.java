/*
 * Connects TabButton's icon and text fields to the views with the matching ids and clears them
 * again on unbind. The one-argument constructor searches the button's own view tree.
 */
package net.quarora.crm.widget.dynamic.indicatortabmenu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;

import net.quarora.crm.R;

public class TabButton_ViewBinding implements Unbinder {
  private TabButton target;

  @UiThread
  public TabButton_ViewBinding(TabButton target) {
    this(target, target);
  }

  @UiThread
  public TabButton_ViewBinding(TabButton target, View source) {
    this.target = target;

    // Throws if an id is missing from source or the view has another type, so the inflated layout
    // must contain both ids.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.tab_button_icon, "field 'mIcon'", RoundedImageView.class);
    target.mText = Utils.findRequiredViewAsType(source, R.id.tab_button_text, "field 'mText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TabButton target = this.target;
    // A second unbind throws instead of doing nothing, because target is cleared on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mText = null;
  }
}
