/*
 * Connects six view fields of EmailContactsDetailActivity (the three section layouts and their
 * field containers) to views looked up by resource id, and nulls them on unbind. The one-argument
 * constructor searches from the window's decor view, and unbind throws if it is called a second
 * time.
 */
package net.quarora.crm.ui.email;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.quarora.crm.R;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;

public class EmailContactsDetailActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    private EmailContactsDetailActivity target;

    @UiThread
    public EmailContactsDetailActivity_ViewBinding(EmailContactsDetailActivity target) {
        // Searching from the decor view requires the activity's layout to be set already.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EmailContactsDetailActivity_ViewBinding(EmailContactsDetailActivity target, View source) {
        this.target = target;

        // Each lookup is required and typed, and the quoted text names the field in any error.
        target.senderLayout = Utils.findRequiredViewAsType(source, R.id.layout_sender, "field 'senderLayout'", LinearLayout.class);
        target.custInfoLayout = Utils.findRequiredViewAsType(source, R.id.layout_custinfo, "field 'custInfoLayout'", LinearLayout.class);
        target.contactsLayout = Utils.findRequiredViewAsType(source, R.id.layout_contacts, "field 'contactsLayout'", LinearLayout.class);
        target.custInfoContainer = Utils.findRequiredViewAsType(source, R.id.email_contacts_detail_custinfo_container, "field 'custInfoContainer'", FormFieldContainer.class);
        target.contactsContainer = Utils.findRequiredViewAsType(source, R.id.email_contacts_detail_contacts_container, "field 'contactsContainer'", FormFieldContainer.class);
        // senderContainer is a FormFieldLabelContainer, not a FormFieldContainer like the other
        // two containers.
        target.senderContainer = Utils.findRequiredViewAsType(source, R.id.email_contacts_detail_sender_container, "field 'senderContainer'", FormFieldLabelContainer.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EmailContactsDetailActivity target = this.target;
        // A repeated unbind fails here instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears every field bound above so the activity no longer holds these views.
        target.senderLayout = null;
        target.custInfoLayout = null;
        target.contactsLayout = null;
        target.custInfoContainer = null;
        target.contactsContainer = null;
        target.senderContainer = null;
    }
}
