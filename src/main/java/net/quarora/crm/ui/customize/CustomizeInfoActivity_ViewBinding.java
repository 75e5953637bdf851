/*
 * Binds the three views to the activity by id with ButterKnife. Each view is looked up as a
 * required view of the expected type in the given root, which by default is the window's decor
 * view. unbind nulls the fields, and a second call throws.
 */
package net.quarora.crm.ui.customize;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.dynamic.customize.CustomizeTabMenuContainer;
import net.quarora.crm.widget.expandfield.FormFieldContainer;

public class CustomizeInfoActivity_ViewBinding implements Unbinder {
  private CustomizeInfoActivity target;

  @UiThread
  public CustomizeInfoActivity_ViewBinding(CustomizeInfoActivity target) {
    // Uses the window's decor view as the lookup root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomizeInfoActivity_ViewBinding(CustomizeInfoActivity target, View source) {
    this.target = target;

    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.customize_forminfo_container, "field 'formFieldContainer'", FormFieldContainer.class);
    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);
    target.layout_tabmenu = Utils.findRequiredViewAsType(source, R.id.customize_info_tabmenu, "field 'layout_tabmenu'", CustomizeTabMenuContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeInfoActivity target = this.target;
    // target is cleared before the fields, so any later unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFieldContainer = null;
    target.scrollview = null;
    target.layout_tabmenu = null;
  }
}
