/*
 * Looks up the seven views of FormFieldContentCheckText by resource id, including the search list
 * and picker arrow, and stores them in its fields. unbind clears those fields again. The
 * one-argument constructor searches the field view itself, while the two-argument form searches
 * any given root. Each lookup throws when the id is missing or the view has another type, naming
 * the quoted field in the message.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.fieldview.CheckingNameListView;

public class FormFieldContentCheckText_ViewBinding implements Unbinder {
  private FormFieldContentCheckText target;

  @UiThread
  public FormFieldContentCheckText_ViewBinding(FormFieldContentCheckText target) {
    // Uses the field view as its own search root.
    this(target, target);
  }

  @UiThread
  public FormFieldContentCheckText_ViewBinding(FormFieldContentCheckText target, View source) {
    this.target = target;

    target.view_require = Utils.findRequiredViewAsType(source, R.id.formfield_label_required, "field 'view_require'", TextView.class);
    target.tv_label = Utils.findRequiredViewAsType(source, R.id.formfield_label_textview, "field 'tv_label'", TextView.class);
    target.edt_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_edittext, "field 'edt_content'", EditText.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.formfield_text_content, "field 'tv_content'", TextView.class);
    target.tv_valid = Utils.findRequiredViewAsType(source, R.id.formfield_valid_detail, "field 'tv_valid'", TextView.class);
    target.iv_trangle = Utils.findRequiredViewAsType(source, R.id.formfield_nav, "field 'iv_trangle'", ImageView.class);
    // The list must be a CheckingNameListView, otherwise the lookup throws instead of binding a
    // plain list.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview_checking, "field 'listView'", CheckingNameListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FormFieldContentCheckText target = this.target;
    // A second unbind fails fast instead of silently clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are nulled, so this binder holds no reference
    // afterwards.
    this.target = null;

    target.view_require = null;
    target.tv_label = null;
    target.edt_content = null;
    target.tv_content = null;
    target.tv_valid = null;
    target.iv_trangle = null;
    target.listView = null;
  }
}
