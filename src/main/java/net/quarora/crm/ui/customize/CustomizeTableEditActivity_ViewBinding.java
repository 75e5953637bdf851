/*
 * Connects the three @BindView fields of CustomizeTableEditActivity to their layout views and
 * nulls them again on unbind. The one-argument constructor searches the activity window's decor
 * view. findRequiredViewAsType fails when an id is missing or has the wrong view type. unbind
 * nulls target first, so a second call throws IllegalStateException.
 */
package net.quarora.crm.ui.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldGroupContainer;

public class CustomizeTableEditActivity_ViewBinding implements Unbinder {
  private CustomizeTableEditActivity target;

  @UiThread
  public CustomizeTableEditActivity_ViewBinding(CustomizeTableEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomizeTableEditActivity_ViewBinding(CustomizeTableEditActivity target, View source) {
    this.target = target;

    // Each lookup names its field so a failure message says which binding broke.
    target.layout_add = Utils.findRequiredViewAsType(source, R.id.layout_add, "field 'layout_add'", RelativeLayout.class);
    target.tv_add = Utils.findRequiredViewAsType(source, R.id.add_head, "field 'tv_add'", TextView.class);
    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'formFieldContainer'", FormFieldGroupContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeTableEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_add = null;
    target.tv_add = null;
    target.formFieldContainer = null;
  }
}
