/*
 * ButterKnife binding that fills CrmTabButton's two TextView fields from a view tree and clears
 * them on unbind.
 */
package net.quarora.crm.widget.crm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;

public class CrmTabButton_ViewBinding implements Unbinder {
  private CrmTabButton target;

  @UiThread
  public CrmTabButton_ViewBinding(CrmTabButton target) {
    // The button itself serves as the view tree to search.
    this(target, target);
  }

  @UiThread
  public CrmTabButton_ViewBinding(CrmTabButton target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and the
    // message names the field.
    target.textValue = Utils.findRequiredViewAsType(source, R.id.crm_tv_count, "field 'textValue'", TextView.class);
    target.textLabel = Utils.findRequiredViewAsType(source, R.id.crm_tv_countlabel, "field 'textLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CrmTabButton target = this.target;
    // The first unbind nulls target, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textValue = null;
    target.textLabel = null;
  }
}
