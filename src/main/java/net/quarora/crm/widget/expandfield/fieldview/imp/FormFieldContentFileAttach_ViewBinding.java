/*
 * Butter Knife binding that finds the five annotated views of FormFieldContentFileAttach in the
 * inflated layout and assigns them to its fields, then clears them again on unbind.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.NoScrollGridView;
import com.quarora.widgetlib.common.NoScrollListView;

import net.quarora.crm.R;

public class FormFieldContentFileAttach_ViewBinding implements Unbinder {
  private FormFieldContentFileAttach target;

  @UiThread
  public FormFieldContentFileAttach_ViewBinding(FormFieldContentFileAttach target) {
    // The target view also serves as the source that the lookups search.
    this(target, target);
  }

  @UiThread
  public FormFieldContentFileAttach_ViewBinding(FormFieldContentFileAttach target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and names the field in
    // the message.
    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.formfield_content_listview, "field 'listView'", NoScrollListView.class);
    target.gridview_photo = Utils.findRequiredViewAsType(source, R.id.formfield_content_gridview, "field 'gridview_photo'", NoScrollGridView.class);
    target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentFileAttach target = this.target;
    // A second unbind throws; the target is dropped first, so the fields are nulled once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.listView = null;
    target.gridview_photo = null;
    target.iv_trangle = null;
  }
}
