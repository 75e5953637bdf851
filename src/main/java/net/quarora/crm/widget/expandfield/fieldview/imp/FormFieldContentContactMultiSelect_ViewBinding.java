/*
 * Connects the four annotated view fields of FormFieldContentContactMultiSelect to the views with
 * matching ids under a source view, and sets them back to null on unbind. ButterKnife.bind(this)
 * in that class's initView finds and builds this binding.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.NoScrollGridView;

import net.quarora.crm.R;

public class FormFieldContentContactMultiSelect_ViewBinding implements Unbinder {
  private FormFieldContentContactMultiSelect target;

  @UiThread
  public FormFieldContentContactMultiSelect_ViewBinding(FormFieldContentContactMultiSelect target) {
    // Looks the views up in the target's own view tree.
    this(target, target);
  }

  @UiThread
  public FormFieldContentContactMultiSelect_ViewBinding(FormFieldContentContactMultiSelect target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.gridview_contact = Utils.findRequiredViewAsType(source, R.id.formfield_content_gridview, "field 'gridview_contact'", NoScrollGridView.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentContactMultiSelect target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.gridview_contact = null;
    target.tv_valid = null;
  }
}
