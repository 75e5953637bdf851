/*
 * Attaches FormFieldContentIconName's annotated fields to the views of its inflated layout and
 * releases them again. With the field itself as the source, each id is looked up and cast to the
 * declared type. The lookup throws, naming the field in its message, if the view is absent or of
 * another type. All lookups must succeed before initView attaches listeners and reads these views.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;

import net.quarora.crm.R;

public class FormFieldContentIconName_ViewBinding implements Unbinder {
  private FormFieldContentIconName target;

  @UiThread
  public FormFieldContentIconName_ViewBinding(FormFieldContentIconName target) {
    this(target, target);
  }

  @UiThread
  public FormFieldContentIconName_ViewBinding(FormFieldContentIconName target, View source) {
    this.target = target;

    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.iv_headicon = Utils.findRequiredViewAsType(source, R.id.iv_headicon, "field 'iv_headicon'", RoundedImageView.class);
    target.iv_camera = Utils.findRequiredViewAsType(source, R.id.iv_camera, "field 'iv_camera'", ImageView.class);
    target.tv_iconname = Utils.findRequiredViewAsType(source, R.id.layout_iconview_name, "field 'tv_iconname'", TextView.class);
    target.tv_iconview = Utils.findRequiredViewAsType(source, R.id.layout_iconview_text2, "field 'tv_iconview'", TextView.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentIconName target = this.target;
    // unbind works only once: the target is nulled right after this check, and every view field is
    // set back to null so the form field no longer holds its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.iv_headicon = null;
    target.iv_camera = null;
    target.tv_iconname = null;
    target.tv_iconview = null;
    target.tv_valid = null;
  }
}
