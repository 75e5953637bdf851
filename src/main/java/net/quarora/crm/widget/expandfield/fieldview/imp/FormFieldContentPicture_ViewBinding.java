/*
 * Connects a FormFieldContentPicture to its four views by finding each id in a source view and
 * storing it in the matching field. Binding fails right away if any view is missing or has the
 * wrong type. unbind clears those fields and works once; a second call throws
 * IllegalStateException.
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

public class FormFieldContentPicture_ViewBinding implements Unbinder {
  private FormFieldContentPicture target;

  @UiThread
  public FormFieldContentPicture_ViewBinding(FormFieldContentPicture target) {
    // The target itself serves as the source view, since the field is a view that inflated its own
    // layout.
    this(target, target);
  }

  @UiThread
  public FormFieldContentPicture_ViewBinding(FormFieldContentPicture target, View source) {
    this.target = target;

    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.gridview_photo = Utils.findRequiredViewAsType(source, R.id.formfield_content_gridview, "field 'gridview_photo'", NoScrollGridView.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentPicture target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.gridview_photo = null;
    target.tv_valid = null;
  }
}
