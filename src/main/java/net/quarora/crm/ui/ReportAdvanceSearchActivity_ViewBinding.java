/*
 * Butter Knife binding that finds the form field container in ReportAdvanceSearchActivity's
 * layout, searching the window's decor view when no root is given, and sets the activity's field
 * to null again on unbind.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldContainer;

public class ReportAdvanceSearchActivity_ViewBinding implements Unbinder {
  private ReportAdvanceSearchActivity target;

  @UiThread
  public ReportAdvanceSearchActivity_ViewBinding(ReportAdvanceSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportAdvanceSearchActivity_ViewBinding(ReportAdvanceSearchActivity target, View source) {
    this.target = target;

    target.formFieldContainer = Utils.findRequiredViewAsType(source, R.id.customize_formadd_container, "field 'formFieldContainer'", FormFieldContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportAdvanceSearchActivity target = this.target;
    // Calling unbind twice throws, because the target is dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFieldContainer = null;
  }
}
