/*
 * Generated ButterKnife binding used by ButterKnife.bind in the attach field's initView. It finds
 * the field's five views by id in the inflated layout and assigns them to its package-private
 * fields; unbind clears them again.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.xrecyclerview.XRecyclerView;

import net.quarora.crm.R;

public class FormFieldContentEntityAttach_ViewBinding implements Unbinder {
  private FormFieldContentEntityAttach target;

  @UiThread
  public FormFieldContentEntityAttach_ViewBinding(FormFieldContentEntityAttach target) {
    // The single-argument form searches the field view itself as the view tree.
    this(target, target);
  }

  @UiThread
  public FormFieldContentEntityAttach_ViewBinding(FormFieldContentEntityAttach target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is missing or the view has a different
    // type.
    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.formfield_content_xrecyclerview, "field 'listView'", XRecyclerView.class);
    target.layout_download = Utils.findRequiredViewAsType(source, R.id.layout_download, "field 'layout_download'", LinearLayout.class);
    target.formfield_label_layout = Utils.findRequiredViewAsType(source, R.id.formfield_label_layout, "field 'formfield_label_layout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentEntityAttach target = this.target;
    // A second unbind call throws, because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is set to null so the field no longer references these views.
    target.view_require = null;
    target.tv_label = null;
    target.listView = null;
    target.layout_download = null;
    target.formfield_label_layout = null;
  }
}
