/*
 * Binds the contact detail screen's view fields to their layout views and clears them again. The
 * one-argument constructor searches the activity window's decor view. The two-argument one looks
 * up each id under the given root and fails if a required view is absent or of another type.
 * unbind sets every bound field to null and may be called only once.
 */
package net.quarora.crm.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;

import net.quarora.crm.R;
import net.quarora.crm.widget.fieldlabel.formitem.FormItemView;

public class ContactDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to detect a second call.
   */
  private ContactDetailActivity target;

  @UiThread
  public ContactDetailActivity_ViewBinding(ContactDetailActivity target) {
    // Searching the whole window needs the layout to be set already, as onCreate does before
    // ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactDetailActivity_ViewBinding(ContactDetailActivity target, View source) {
    this.target = target;

    // The quoted field name appears in the exception message when the id is missing or the view
    // has the wrong type.
    target.iv_icon = Utils.findRequiredViewAsType(source, R.id.contact_detail_icon, "field 'iv_icon'", RoundedImageView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.contact_detail_name, "field 'tv_name'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.contact_detail_phone, "field 'tv_phone'", FormItemView.class);
    target.tv_email = Utils.findRequiredViewAsType(source, R.id.contact_detail_email, "field 'tv_email'", FormItemView.class);
    target.tv_enterprise = Utils.findRequiredViewAsType(source, R.id.contact_detail_enterprise, "field 'tv_enterprise'", FormItemView.class);
    target.tv_tel = Utils.findRequiredViewAsType(source, R.id.contact_detail_telephony, "field 'tv_tel'", FormItemView.class);
    target.tv_position = Utils.findRequiredViewAsType(source, R.id.contact_detail_position, "field 'tv_position'", TextView.class);
    target.tv_department = Utils.findRequiredViewAsType(source, R.id.contact_detail_department, "field 'tv_department'", FormItemView.class);
    target.btn_chat = Utils.findRequiredViewAsType(source, R.id.contact_detail_btn_chat, "field 'btn_chat'", LinearLayout.class);
    target.btn_message = Utils.findRequiredViewAsType(source, R.id.contact_detail_btn_message, "field 'btn_message'", LinearLayout.class);
    target.btn_phone = Utils.findRequiredViewAsType(source, R.id.contact_detail_btn_phone, "field 'btn_phone'", LinearLayout.class);
    target.img_care = Utils.findRequiredViewAsType(source, R.id.img_care, "field 'img_care'", ImageView.class);
    // These two must only exist; they are stored as plain View with no type check.
    target.list_first = Utils.findRequiredView(source, R.id.list_first, "field 'list_first'");
    target.list_second = Utils.findRequiredView(source, R.id.list_second, "field 'list_second'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactDetailActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped first, so the binding no longer holds the activity.
    this.target = null;

    // Every bound field is cleared so the activity stops referencing its views after unbind.
    target.iv_icon = null;
    target.tv_name = null;
    target.tv_phone = null;
    target.tv_email = null;
    target.tv_enterprise = null;
    target.tv_tel = null;
    target.tv_position = null;
    target.tv_department = null;
    target.btn_chat = null;
    target.btn_message = null;
    target.btn_phone = null;
    target.img_care = null;
    target.list_first = null;
    target.list_second = null;
  }
}
