/*
 * Binds the views of the entity workflow screen, including its row of handling buttons, into the
 * activity's fields by resource id, and later releases them. The constructor looks up each view
 * under a root, which defaults to the window's decor view, and casts it to its declared type.
 * unbind() nulls each of those fields and the target. Binding and unbinding are paired one to one,
 * and a repeated unbind throws. Any field added to the constructor must also be cleared in unbind,
 * or the activity keeps a reference to that view.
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

public class EntityWorkflowInfoActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. It is non-null between construction and unbind(), and that state is what
   * unbind checks.
   */
  private EntityWorkflowInfoActivity target;

  @UiThread
  public EntityWorkflowInfoActivity_ViewBinding(EntityWorkflowInfoActivity target) {
    // Uses the decor view as the search root, so this form needs the activity's content view to be
    // set before it is called.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EntityWorkflowInfoActivity_ViewBinding(EntityWorkflowInfoActivity target, View source) {
    this.target = target;

    // A view that is missing or of another class makes this throw with the quoted field text,
    // which points to the layout entry at fault.
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.workflow_name, "field 'tv_name'", TextView.class);
    target.tv_claimer = Utils.findRequiredViewAsType(source, R.id.workflow_claimer, "field 'tv_claimer'", TextView.class);
    target.tv_status_label = Utils.findRequiredViewAsType(source, R.id.workflow_status_label, "field 'tv_status_label'", TextView.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.workflow_status, "field 'tv_status'", TextView.class);
    target.tv_step = Utils.findRequiredViewAsType(source, R.id.workflow_step, "field 'tv_step'", TextView.class);
    target.layout_status_container = Utils.findRequiredViewAsType(source, R.id.workflow_status_container, "field 'layout_status_container'", RelativeLayout.class);
    // The container for the handling buttons must be a LinearLayout in the layout, and its id is
    // used exactly as declared in resources.
    target.layout_handlebuttons = Utils.findRequiredViewAsType(source, R.id.layout_worfklow_handlebuttons, "field 'layout_handlebuttons'", LinearLayout.class);
    target.layout_entity_detail = Utils.findRequiredViewAsType(source, R.id.layout_entity_detail, "field 'layout_entity_detail'", LinearLayout.class);
    target.layout_relate_detail = Utils.findRequiredViewAsType(source, R.id.layout_relate_detail, "field 'layout_relate_detail'", LinearLayout.class);
    target.entity_detail_container = Utils.findRequiredViewAsType(source, R.id.entity_detail_container, "field 'entity_detail_container'", FormFieldContainer.class);
    target.relate_detail_container = Utils.findRequiredViewAsType(source, R.id.relate_detail_container, "field 'relate_detail_container'", FormFieldContainer.class);
    target.copyuser_detail_container = Utils.findRequiredViewAsType(source, R.id.copyuser_detail_container, "field 'copyuser_detail_container'", FormFieldLabelContainer.class);
    // The five handling actions (agree, refuse, return, stop, edit) are each bound as a TextView.
    // Any view extending TextView in the layout satisfies the cast.
    target.handlerBtnAgree = Utils.findRequiredViewAsType(source, R.id.workflow_handle_agree, "field 'handlerBtnAgree'", TextView.class);
    target.handlerBtnRefuse = Utils.findRequiredViewAsType(source, R.id.workflow_handle_refuse, "field 'handlerBtnRefuse'", TextView.class);
    target.handlerBtnReturn = Utils.findRequiredViewAsType(source, R.id.workflow_handle_return, "field 'handlerBtnReturn'", TextView.class);
    target.handlerBtnStop = Utils.findRequiredViewAsType(source, R.id.workflow_handle_stop, "field 'handlerBtnStop'", TextView.class);
    target.handlerBtnEdit = Utils.findRequiredViewAsType(source, R.id.workflow_handle_edit, "field 'handlerBtnEdit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local first, because the field is nulled next and the views still
    // have to be cleared through it.
    EntityWorkflowInfoActivity target = this.target;
    // Rejects a second unbind, or an unbind after the bindings are cleared, instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These assignments mirror the constructor field for field, including layout_handlebuttons and
    // the five button fields.
    target.tv_name = null;
    target.tv_claimer = null;
    target.tv_status_label = null;
    target.tv_status = null;
    target.tv_step = null;
    target.layout_status_container = null;
    target.layout_handlebuttons = null;
    target.layout_entity_detail = null;
    target.layout_relate_detail = null;
    target.entity_detail_container = null;
    target.relate_detail_container = null;
    target.copyuser_detail_container = null;
    // The button fields are reset last, which matches the order in which the constructor bound
    // them.
    target.handlerBtnAgree = null;
    target.handlerBtnRefuse = null;
    target.handlerBtnReturn = null;
    target.handlerBtnStop = null;
    target.handlerBtnEdit = null;
  }
}
