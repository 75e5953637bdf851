/*
 * Connects CustomizeTableInfoActivity's one @BindView field, the form container, to
 * R.id.layout_content, searching the window's decor view by default. unbind nulls the field;
 * because target is cleared first, a repeated call throws IllegalStateException.
 */
package net.quarora.crm.ui.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldGroupContainer;

public class CustomizeTableInfoActivity_ViewBinding implements Unbinder {
  private CustomizeTableInfoActivity target;

  @UiThread
  public CustomizeTableInfoActivity_ViewBinding(CustomizeTableInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomizeTableInfoActivity_ViewBinding(CustomizeTableInfoActivity target, View source) {
    this.target = target;

    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'formFieldContainer'", FormFieldGroupContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeTableInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFieldContainer = null;
  }
}
