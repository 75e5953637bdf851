/*
 * Looks up the three views of the pre-audit submit screen in a view hierarchy, stores them in the
 * activity's fields, and clears those fields again on unbind. The one-argument constructor
 * searches the activity window's decor view. Unbind may run only once for each binding.
 */
package net.quarora.crm.ui.workflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldContainer;

public class EntityWorkflowSubmitPreAuditActivity_ViewBinding implements Unbinder {
  private EntityWorkflowSubmitPreAuditActivity target;

  @UiThread
  public EntityWorkflowSubmitPreAuditActivity_ViewBinding(EntityWorkflowSubmitPreAuditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityWorkflowSubmitPreAuditActivity_ViewBinding(EntityWorkflowSubmitPreAuditActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given class, and
    // the quoted field name appears in that error message.
    target.preauditContainer = Utils.findRequiredViewAsType(source, R.id.workflow_preaudit_container, "field 'preauditContainer'", FormFieldContainer.class);
    target.columnconfigContainer = Utils.findRequiredViewAsType(source, R.id.workflow_columnconfig_container, "field 'columnconfigContainer'", FormFieldContainer.class);
    target.llayout_columnconfig = Utils.findRequiredViewAsType(source, R.id.llayout_columnconfig, "field 'llayout_columnconfig'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EntityWorkflowSubmitPreAuditActivity target = this.target;
    // A second unbind finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.preauditContainer = null;
    target.columnconfigContainer = null;
    target.llayout_columnconfig = null;
  }
}
