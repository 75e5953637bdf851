/*
 * Connects a CustomizeAddActivity to its layout: the constructor finds the form field container
 * and the scroll view by id in the given root view and stores them in the activity's fields, and
 * unbind() sets them back to null. Each binding can be unbound only once; a second unbind() throws
 * because the target reference is already cleared.
 */
package net.quarora.crm.ui.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldContainer;

public class CustomizeAddActivity_ViewBinding implements Unbinder {
  private CustomizeAddActivity target;

  @UiThread
  public CustomizeAddActivity_ViewBinding(CustomizeAddActivity target) {
    // Without an explicit root, the window's decor view is searched, so the activity's content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomizeAddActivity_ViewBinding(CustomizeAddActivity target, View source) {
    this.target = target;

    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.customize_formadd_container, "field 'formFieldContainer'", FormFieldContainer.class);
    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFieldContainer = null;
    target.scrollview = null;
  }
}
