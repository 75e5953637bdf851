/*
 * Binds the views of an entity workflow info screen into the activity's fields by resource id, and
 * later clears them. The constructor looks up each view under a root view and casts it to its
 * declared widget type. By default that root is the window's decor view. unbind() nulls every
 * bound field and the held target. It works once per binding, and a second call throws.
 */
package net.quarora.crm.ui.workflow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;

public class EntityWorkflowInfoActivityNew_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in. It stays set until unbind(), and null here means the
   * bindings are already cleared.
   */
  private EntityWorkflowInfoActivityNew target;

  @UiThread
  public EntityWorkflowInfoActivityNew_ViewBinding(EntityWorkflowInfoActivityNew target) {
    // The decor view spans the whole window, so any id inside the activity's content can be found.
    // The content view must already be set, or each required lookup below fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityWorkflowInfoActivityNew_ViewBinding(EntityWorkflowInfoActivityNew target,
      View source) {
    this.target = target;

    // Each required lookup throws, naming the quoted field text, when the id is absent under
    // source or the view is not of the given class. A layout change that removes or retypes a view
    // therefore fails at bind time rather than later.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.workflow_name, "field 'tv_name'", TextView.class);
    target.tv_claimer = Utils.findRequiredViewAsType(source, R.id.workflow_claimer, "field 'tv_claimer'", TextView.class);
    target.tv_status_label = Utils.findRequiredViewAsType(source, R.id.workflow_status_label, "field 'tv_status_label'", TextView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.workflow_status, "field 'tv_status'", TextView.class);
    target.tv_step = Utils.findRequiredViewAsType(source, R.id.workflow_step, "field 'tv_step'", TextView.class);
    // Unlike the two detail layouts below, the status container must be a RelativeLayout in the
    // layout file, or this cast fails.
    target.layout_status_container = Utils.findRequiredViewAsType(source, R.id.workflow_status_container, "field 'layout_status_container'", RelativeLayout.class);
    target.layout_entity_detail = Utils.findRequiredViewAsType(source, R.id.layout_entity_detail, "field 'layout_entity_detail'", LinearLayout.class);
    target.layout_relate_detail = Utils.findRequiredViewAsType(source, R.id.layout_relate_detail, "field 'layout_relate_detail'", LinearLayout.class);
    target.entity_detail_container = Utils.findRequiredViewAsType(source, R.id.entity_detail_container, "field 'entity_detail_container'", FormFieldContainer.class);
    target.relate_detail_container = Utils.findRequiredViewAsType(source, R.id.relate_detail_container, "field 'relate_detail_container'", FormFieldContainer.class);
    // This container is a FormFieldLabelContainer, not a FormFieldContainer like the two above.
    target.copyuser_detail_container = Utils.findRequiredViewAsType(source, R.id.copyuser_detail_container, "field 'copyuser_detail_container'", FormFieldLabelContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is kept in a local before the field is cleared, so its view fields can still be
    // reset below.
    EntityWorkflowInfoActivityNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is reset here, so the activity stops holding these views
    // after unbind.
    target.tv_name = null;
    target.tv_claimer = null;
    target.tv_status_label = null;
    target.tv_status = null;
    target.tv_step = null;
    target.layout_status_container = null;
    target.layout_entity_detail = null;
    target.layout_relate_detail = null;
    target.entity_detail_container = null;
    target.relate_detail_container = null;
    target.copyuser_detail_container = null;
  }
}
