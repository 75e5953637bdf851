/*
 * Binds the activity's formFieldContainer to the relation_container view and clears that reference
 * on unbind.
 */
package net.quarora.crm.ui.connection;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;

public class ConnectionAddActivity_ViewBinding implements Unbinder {
  private ConnectionAddActivity target;

  @UiThread
  public ConnectionAddActivity_ViewBinding(ConnectionAddActivity target) {
    // Uses the window's decor view as the root in which the view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectionAddActivity_ViewBinding(ConnectionAddActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or not a FormFieldLabelContainer, so
    // the layout must contain relation_container.
    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.relation_container, "field 'formFieldContainer'", FormFieldLabelContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectionAddActivity target = this.target;
    // A second unbind throws, because target is set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFieldContainer = null;
  }
}
