/*
 * Looks up the form container by id in the activity's view tree, assigns it to the activity's
 * field, and clears it again on unbind, and findRequiredViewAsType throws if the view is missing
 * or has another type.
 */
package net.quarora.crm.ui.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldContainer;

public class CustomizeStagePushActivity_ViewBinding implements Unbinder {
  private CustomizeStagePushActivity target;

  @UiThread
  public CustomizeStagePushActivity_ViewBinding(CustomizeStagePushActivity target) {
    // With no explicit root view, the search starts from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomizeStagePushActivity_ViewBinding(CustomizeStagePushActivity target, View source) {
    this.target = target;

    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.customize_formadd_container, "field 'formFieldContainer'", FormFieldContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeStagePushActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFieldContainer = null;
  }
}
