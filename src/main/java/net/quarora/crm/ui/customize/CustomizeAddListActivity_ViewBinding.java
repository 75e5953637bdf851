/*
 * Binds CustomizeAddListActivity's add row, its header text and the field group container by id
 * from the given root view, and clears all three fields in unbind(). Each lookup is required, so a
 * layout missing one of these ids fails during binding instead of leaving a null field. Calling
 * unbind() a second time throws because the target is already cleared.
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

public class CustomizeAddListActivity_ViewBinding implements Unbinder {
  private CustomizeAddListActivity target;

  @UiThread
  public CustomizeAddListActivity_ViewBinding(CustomizeAddListActivity target) {
    // The decor view is used as the root, so this constructor must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomizeAddListActivity_ViewBinding(CustomizeAddListActivity target, View source) {
    this.target = target;

    target.layout_add = Utils.findRequiredViewAsType(source, R.id.layout_add, "field 'layout_add'", RelativeLayout.class);
    target.tv_add = Utils.findRequiredViewAsType(source, R.id.add_head, "field 'tv_add'", TextView.class);
    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'formFieldContainer'", FormFieldGroupContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeAddListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_add = null;
    target.tv_add = null;
    target.formFieldContainer = null;
  }
}
