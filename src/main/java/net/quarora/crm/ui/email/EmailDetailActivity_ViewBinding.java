/*
 * Connects the fifteen view fields of EmailDetailActivity, which cover its header, addresses,
 * time, attachments, body and tab menu, to views in its layout by id, and releases them on unbind.
 * Construction must happen after the activity's content view is set. unbind may run only once.
 */
package net.quarora.crm.ui.email;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.ui.email.widget.EmailAddressView;
import net.quarora.crm.widget.dynamic.customize.CustomizeTabMenuContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;

public class EmailDetailActivity_ViewBinding implements Unbinder {
  private EmailDetailActivity target;

  @UiThread
  public EmailDetailActivity_ViewBinding(EmailDetailActivity target) {
    // The default source is the window's decor view, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EmailDetailActivity_ViewBinding(EmailDetailActivity target, View source) {
    this.target = target;

    // Every lookup is required, so the layout has to provide all fifteen ids. A missing id or a
    // view of another type raises an exception that names the field.
    target.emailName = Utils.findRequiredViewAsType(source, R.id.email_detail_name, "field 'emailName'", TextView.class);
    target.emailStar = Utils.findRequiredViewAsType(source, R.id.email_detail_star, "field 'emailStar'", ImageView.class);
    target.emailHide = Utils.findRequiredViewAsType(source, R.id.email_detail_hide, "field 'emailHide'", ImageView.class);
    target.emailSender = Utils.findRequiredViewAsType(source, R.id.email_detail_sender, "field 'emailSender'", TextView.class);
    target.emailSenderLabel = Utils.findRequiredViewAsType(source, R.id.email_detail_sender_label, "field 'emailSenderLabel'", TextView.class);
    // The receiver, cc and bcc lists share the EmailAddressView type but bind to three separate
    // ids.
    target.emailReceivers = Utils.findRequiredViewAsType(source, R.id.email_receivers, "field 'emailReceivers'", EmailAddressView.class);
    target.emailCcers = Utils.findRequiredViewAsType(source, R.id.email_ccers, "field 'emailCcers'", EmailAddressView.class);
    target.emailBccers = Utils.findRequiredViewAsType(source, R.id.email_bccers, "field 'emailBccers'", EmailAddressView.class);
    target.emailTime = Utils.findRequiredViewAsType(source, R.id.email_detail_time, "field 'emailTime'", TextView.class);
    target.emailAttachContainer = Utils.findRequiredViewAsType(source, R.id.email_attach_container, "field 'emailAttachContainer'", FormFieldLabelContainer.class);
    // The message body binds to a WebView, and unbind later clears this reference too.
    target.emailBody = Utils.findRequiredViewAsType(source, R.id.wv_mail_body, "field 'emailBody'", WebView.class);
    target.layoutTabMenu = Utils.findRequiredViewAsType(source, R.id.email_detail_tabmenu, "field 'layoutTabMenu'", CustomizeTabMenuContainer.class);
    target.llEmailSender = Utils.findRequiredViewAsType(source, R.id.ll_email_detail_sender, "field 'llEmailSender'", LinearLayout.class);
    target.llEmailAddress = Utils.findRequiredViewAsType(source, R.id.ll_email_detail_address, "field 'llEmailAddress'", LinearLayout.class);
    target.llEmailTime = Utils.findRequiredViewAsType(source, R.id.ll_email_detail_time, "field 'llEmailTime'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmailDetailActivity target = this.target;
    // Calling unbind a second time throws, because the first call has already cleared the target
    // reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field is set to null so the activity stops holding these views, and it must not use
    // them after this point.
    target.emailName = null;
    target.emailStar = null;
    target.emailHide = null;
    target.emailSender = null;
    target.emailSenderLabel = null;
    target.emailReceivers = null;
    target.emailCcers = null;
    target.emailBccers = null;
    target.emailTime = null;
    target.emailAttachContainer = null;
    target.emailBody = null;
    target.layoutTabMenu = null;
    target.llEmailSender = null;
    target.llEmailAddress = null;
    target.llEmailTime = null;
  }
}
