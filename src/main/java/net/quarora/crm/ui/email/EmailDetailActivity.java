/*
 * Shows one mail's detail screen. It loads the mail by id, fills the header, recipient rows,
 * attachment field and HTML body, and builds an action menu whose tabs depend on the catalog type
 * passed at launch. onCreate reads the id, menu id and catalog type extras and then calls
 * refreshView, whose task stores the parsed mail in the shared email field along with three JSON
 * strings for the sender, customer and contact lists. The action requests all read that email
 * field. The star, unread, recovery, move and distribute requests share the single actionTask
 * slot, so a new one is skipped while another is running. Successful read, star, unread, recovery
 * and move requests send a list-refresh broadcast, and the skipReadMark flag carries over one
 * reload so that marking a mail unread is not undone straight away.
 */
package net.quarora.crm.ui.email;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.quarora.widgetlib.common.navigation.NavigationText;
import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.email.EmailDetailEntity;
import net.quarora.crm.data.entity.email.EmailInnerTransferEntity;
import net.quarora.crm.data.entity.email.EmailMoveEntity;
import net.quarora.crm.data.entity.email.EmailReadEntity;
import net.quarora.crm.data.entity.email.EmailRecoveryEntity;
import net.quarora.crm.data.entity.email.EmailTagEntity;
import net.quarora.crm.data.model.email.Email;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.email.widget.EmailAddressView;
import net.quarora.crm.widget.dynamic.customize.CustomizeTabMenuContainer;
import net.quarora.crm.widget.dynamic.tabmenu.ITabMenuModel;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuEvent;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuModel;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ValidRuleModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.expandfield.protocol.ViewRuleModel;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.model.email.EmailCatalog;

/**
 * Serves as the click listener for the sender text and the collapse arrow, both registered in
 * onCreate. The navigation menu button uses its own anonymous listener instead.
 */
public class EmailDetailActivity extends BasicSherlockActivity implements View.OnClickListener {
    /**
     * Filled by initTabMenu after each successful load. The navigation right button shows and
     * dismisses it.
     */
    @BindView(R.id.email_detail_tabmenu)
    CustomizeTabMenuContainer layoutTabMenu;

    @BindView(R.id.email_detail_name)
    TextView emailName;
    @BindView(R.id.email_detail_star)
    ImageView emailStar;
    @BindView(R.id.email_detail_hide)
    ImageView emailHide;
    @BindView(R.id.email_detail_sender_label)
    TextView emailSenderLabel;
    @BindView(R.id.email_detail_sender)
    TextView emailSender;
    @BindView(R.id.email_detail_time)
    TextView emailTime;
    /**
     * refreshView only ever sets these three rows to VISIBLE, and only when the matching address
     * list is non-empty. No code here sets them back to GONE.
     */
    @BindView(R.id.email_receivers)
    EmailAddressView emailReceivers;
    @BindView(R.id.email_ccers)
    EmailAddressView emailCcers;
    @BindView(R.id.email_bccers)
    EmailAddressView emailBccers;
    /**
     * Holds one read-only field named attach, declared in onCreate through addOneFieldModel.
     * refreshView passes it the attachinfo value as JSON text.
     */
    @BindView(R.id.email_attach_container)
    FormFieldLabelContainer emailAttachContainer;
    /**
     * Renders the mail body as HTML. onDestroy destroys it and sets this field to null.
     */
    @BindView(R.id.wv_mail_body)
    WebView emailBody;

    /**
     * emailDetailHide collapses and restores these three header blocks together.
     */
    @BindView(R.id.ll_email_detail_sender)
    LinearLayout llEmailSender;
    @BindView(R.id.ll_email_detail_time)
    LinearLayout llEmailTime;
    @BindView(R.id.ll_email_detail_address)
    LinearLayout llEmailAddress;

    /**
     * Keys shared by startEmailDetailActivity, which writes the extras, and onCreate, which reads
     * them back.
     */
    public static final String TAG_EMAILID = "EMAILID";
    public static final String TAG_MENUID = "MenuId";
    public static final String TAG_CATALOG_TYPE = "CatalogType";
    /**
     * Id sent with the detail request. When it is null or empty, onCreate stops before any
     * loading.
     */
    private String mailid;
    /**
     * Only its equality with EmailListActivity.Menu_Submailbox matters. That value hides the menu
     * button and suppresses the automatic read flag.
     */
    private String menuid;
    /**
     * Catalog type that selects the tab set in initTabMenu. It is also forwarded to the reply and
     * move screens.
     */
    private String ctype;
    /**
     * Stays null until a detail response parses, and is replaced on every later successful parse.
     * A failed reload leaves the previous mail in place.
     */
    private Email email;
    /**
     * JSON array text from the last response. Each string is written only when its array is
     * non-empty, so an empty array on reload keeps the earlier value.
     */
    private String strSerder, strCustinfo, strContacts;

    /**
     * Each slot is checked for RUNNING before a new task is put in it. loadDataTask serves detail
     * loads, readTask the automatic read flag, and actionTask every menu action that calls the
     * server.
     */
    private SimpleDialogTask loadDataTask;
    private SimpleTask readTask;
    private SimpleDialogTask actionTask;
    /**
     * True while the header blocks are collapsed. Only the arrow click toggles it.
     */
    private boolean isHiden = false;
    /**
     * Set by the unread action just before its reload. It is cleared after the next successful
     * parse, so it suppresses the read flag for exactly one loaded mail.
     */
    private boolean skipReadMark = false;

    /**
     * mailid must be non-empty or the screen shows only an error. ctype must not be null, because
     * initTabMenu switches on it and a String switch on null throws NullPointerException.
     */
    public static void startEmailDetailActivity(Context context, String mailid, String menuid, String ctype) {
        Intent intent = new Intent(context, EmailDetailActivity.class);
        intent.putExtra(TAG_EMAILID, mailid);
        intent.putExtra(TAG_MENUID, menuid);
        intent.putExtra(TAG_CATALOG_TYPE, ctype);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_detail);
        ButterKnife.bind(this);
        // Any extra may be absent, giving null. Only mailid is checked here.
        mailid = getIntent().getStringExtra(TAG_EMAILID);
        menuid = getIntent().getStringExtra(TAG_MENUID);
        ctype = getIntent().getStringExtra(TAG_CATALOG_TYPE);
        // With no id the screen shows only the error toast. The title, menu button, attachment
        // field, click listeners and load are all skipped, leaving the layout unfilled.
        if (TextUtils.isEmpty(mailid)) {
            onToastErrorMsg(getString(R.string.alert_checkmailidnull));
            return;
        }
        NavigationText navigation = getDefaultNavigation();
        navigation.setTitle(getString(R.string.email_detail));
        // The constant comes first, so a null menuid counts as not the sub-mailbox and the button
        // is added.
        if(!EmailListActivity.Menu_Submailbox.equals(menuid)) {
            navigation.setRightButton(R.drawable.img_email_detail_menu, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // email is null when the last load failed or has not finished. In that case
                    // the tap shows an error and retries the load instead of opening a menu that
                    // was never built.
                    if (email == null) {
                        onToastErrorMsg(getString(R.string.alert_getmaildetailfailed));
                        refreshView();
                    } else {
                        if (layoutTabMenu.isShown()) {
                            layoutTabMenu.dismiss();
                        } else {
                            layoutTabMenu.show();
                        }
                    }
                }
            });
        }

        // The attachment field has to be declared before refreshView can set its value under the
        // name attach.
        List<FieldDescriptModel> models = new ArrayList<>();
        models.add(addOneFieldModel("附件", "attach"));
        emailAttachContainer.addLabel(models);

        // Starts the first load. Views are filled only when its response arrives.
        refreshView();


        // The label reads as the sender string followed by a full-width colon, matching the other
        // header labels.
        emailSenderLabel.setText(String.format("%s：", getString(R.string.email_sender)));
        emailSender.setOnClickListener(this);
        emailHide.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three task slots are passed to cancelTask, including slots that were never started
        // and so are still null.
        cancelTask(loadDataTask, readTask, actionTask);
        try {
            // removeAllViews runs before destroy. The field is then nulled, and any exception is
            // printed and swallowed so the rest of teardown is not interrupted.
            if (emailBody != null) {
                emailBody.removeAllViews();
                emailBody.destroy();
                emailBody = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1010 and 1011 match the startActivityForResult calls in EmailMoveEvent and
        // EmailDistributeEvent. resultCode is not checked; only a null data intent skips the
        // action.
        switch (requestCode) {
            case 1010:
                if (data != null) {
                    // The chosen catalog id comes back as a string extra and becomes the move
                    // target.
                    moveEmail(data.getStringExtra(EmailMoveActivity.CatalogId));
                }
                break;
            case 1011:
                if (data != null) {
                    // Departments come back as id strings and users as Integer ids. Both lists are
                    // sent together in one transfer request.
                    ArrayList<String> list = data.getStringArrayListExtra(EmailDistributeActivity.Tag_Selected_Deptid);
                    ArrayList<Integer> users = data.getIntegerArrayListExtra(EmailDistributeActivity.Tag_Selected_Userid);
                    distributeEmail(list, users);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_detail_sender:
                // Opens the contacts screen if at least one of the three JSON strings holds text.
                // All three null or empty means there is nothing to show for the sender.
                if (!TextUtils.isEmpty(strSerder) || !TextUtils.isEmpty(strCustinfo) || !TextUtils.isEmpty(strContacts)) {
                    EmailContactsDetailActivity.startEmailContactsDetailActivity(EmailDetailActivity.this, strSerder, strCustinfo, strContacts);
                } else {
                    Toast.makeText(EmailDetailActivity.this, "对不起,该发件人信息无法查看!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.email_detail_hide:
                // A rotation of 180 marks the collapsed state and 0 the expanded state, each
                // animated over 400 ms. The flag flips before emailDetailHide runs, so that method
                // always receives the new state.
                if (!isHiden) {
                    isHiden = true;
                    emailHide.animate().rotation(180).setDuration(400);
                } else {
                    isHiden = false;
                    emailHide.animate().rotation(0).setDuration(400);
                }
                emailDetailHide(isHiden);
                break;
        }
    }

    /**
     * Collapsing hides the attachment container unconditionally. Expanding shows it again only
     * when the loaded mail has a positive attachment count, so a mail without attachments keeps it
     * GONE.
     */
    private void emailDetailHide(boolean isHiden) {
        if (isHiden) {
            llEmailSender.setVisibility(View.GONE);
            llEmailTime.setVisibility(View.GONE);
            llEmailAddress.setVisibility(View.GONE);

            emailAttachContainer.setVisibility(View.GONE);
        } else {
            llEmailSender.setVisibility(View.VISIBLE);
            llEmailTime.setVisibility(View.VISIBLE);
            llEmailAddress.setVisibility(View.VISIBLE);
            if (email != null && email.getAttachcount() > 0) {
                emailAttachContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Allows one detail load at a time. A call made while loadDataTask is running returns at once,
     * so the menu-button retry and the reloads after star or unread never overlap.
     */
    private void refreshView() {
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        loadDataTask = new SimpleDialogTask(this) {

            // Each load creates its own entity, so request and handleResponse use the same
            // instance.
            private EmailDetailEntity entity = new EmailDetailEntity();

            @Override
            public Object onAsync() {
                // Returns the raw response string, which onResult casts back to String.
                return entity.request(mailid);
            }

            @Override
            public void onResult(Object result) {
                String retStr = (String) result;
                // onSuccess receives the raw response text, and the code below parses that text
                // again by hand instead of using retData.
                entity.handleResponse(retStr, new BaseResponseEntity.OnResponseListener<EmailDetailEntity>() {
                    @Override
                    public void onSuccess(String responseStr, EmailDetailEntity retData) {
                        try {
                            // getJSONObject and getJSONArray throw JSONException when a key is
                            // missing. A response without data, maildetail, sender, custinfo or
                            // contacts therefore goes to the catch, and the mail is not shown at
                            // all rather than shown in part.
                            JSONObject obj = new JSONObject(responseStr);
                            JSONObject dataobj = obj.getJSONObject("data");
                            JSONObject maildetailobj = dataobj.getJSONObject("maildetail");
                            JSONArray sender = dataobj.getJSONArray("sender");
                            if (sender != null && sender.length() > 0) {
                                strSerder = sender.toString();
                            }
                            JSONArray custinfo = dataobj.getJSONArray("custinfo");
                            if (custinfo != null && custinfo.length() > 0) {
                                strCustinfo = custinfo.toString();
                            }
                            JSONArray contacts = dataobj.getJSONArray("contacts");
                            if (contacts != null && contacts.length() > 0) {
                                strContacts = contacts.toString();
                            }
                            Gson gson = new Gson();
                            // Gson maps the maildetail object onto Email, replacing the shared
                            // field that every menu action reads.
                            email = gson.fromJson(maildetailobj.toString(), Email.class);
                            if (email != null) {
                                // The menu is rebuilt before the views are filled, so the star tab
                                // label matches the istag value that was just loaded.
                                initTabMenu();

                                // A read flag is sent only for unread mails (isread 0). It is
                                // never sent when the page was opened from "submailbox", nor on
                                // the reload after marking the mail unread.
                                if (email.getIsread() == 0 && !EmailListActivity.Menu_Submailbox.equals(menuid) && !skipReadMark) {
                                    readMail(email);
                                }
                                // Runs whether or not the read flag was sent, so the skip set by
                                // the unread action applies to this one load only.
                                skipReadMark = false;
                                emailName.setText(email.getTitle());
                                // Only an istag of 1 shows the star icon. Any other value hides
                                // it.
                                if (email.getIstag() == 1) {
                                    emailStar.setVisibility(View.VISIBLE);
                                } else {
                                    emailStar.setVisibility(View.GONE);
                                }
                                // Uses the same nickname, then display name, then address order as
                                // the recipient rows.
                                emailSender.setText(getDisplayName(email.getSender()));
                                if (email.getReceivers() != null && email.getReceivers().size() > 0) {
                                    emailReceivers.setLabel(getString(R.string.email_addressee) + "：");
                                    emailReceivers.setName(getName(email.getReceivers()));
                                    emailReceivers.setVisibility(View.VISIBLE);
                                }

                                if (email.getCcers() != null && email.getCcers().size() > 0) {
                                    emailCcers.setLabel(getString(R.string.report_copyuserwithcolon));
                                    emailCcers.setName(getName(email.getCcers()));
                                    emailCcers.setVisibility(View.VISIBLE);
                                }

                                if (email.getBccers() != null && email.getBccers().size() > 0) {
                                    emailBccers.setLabel(getString(R.string.email_secretsender) + "：");
                                    emailBccers.setName(getName(email.getBccers()));
                                    emailBccers.setVisibility(View.VISIBLE);
                                }
                                // The value 0001-01-01 00:00:00 is treated as unset. The received
                                // time is shown whenever it is set. The sent time is shown only
                                // when the received time is unset, for example received unset and
                                // sent T gives T. Both unset gives a blank line.
                                String receivetime = email.getReceivedtime();
                                String senttime = email.getSenttime();
                                if ("0001-01-01 00:00:00".equals(receivetime) && "0001-01-01 00:00:00".equals(senttime)) {
                                    emailTime.setText("");
                                } else if ("0001-01-01 00:00:00".equals(receivetime)) {
                                    emailTime.setText(senttime);
                                } else {
                                    emailTime.setText(receivetime);
                                }
                                // maildetailobj.get throws JSONException when attachinfo is
                                // missing, which also goes to the catch. The value's toString text
                                // is handed to the field as is.
                                if (email.getAttachcount() > 0) {
                                    emailAttachContainer.setFieldValue("attach", maildetailobj.get("attachinfo").toString());
                                    emailAttachContainer.setVisibility(View.VISIBLE);
                                } else {
                                    emailAttachContainer.setVisibility(View.GONE);
                                }

                                // The encoding is set before loading, and the MIME type passed
                                // below also names UTF-8.
                                emailBody.getSettings().setDefaultTextEncodingName("UTF-8");
                                // Only a null body hides the view. An empty string is still loaded
                                // and shown.
                                if (email.getMailbody() == null) {
                                    emailBody.setVisibility(View.GONE);
                                } else {
                                    // The base URL and history URL are empty strings, and the HTML
                                    // is passed straight from the mail.
                                    emailBody.loadDataWithBaseURL("", email.getMailbody(), "text/html; charset=UTF-8", "", "");

                                    emailBody.setVisibility(View.VISIBLE);

                                    // block any navigation from links inside the mail body
                                    emailBody.setWebViewClient(new WebViewClient() {
                                        // This overload receives a WebResourceRequest. Returning
                                        // true tells the WebView the load is handled, so nothing
                                        // opens.
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                            return true;
                                        }

                                        // This overload receives the URL as a String. Overriding
                                        // it as well covers WebView versions that call this form
                                        // instead of the request form.
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                            return true;
                                        }

                                    });
                                }
                            }
                        } catch (JSONException e) {
                            // Any missing key or malformed JSON ends up here. The previous email
                            // value and views are left untouched.
                            e.printStackTrace();
                            onToastErrorMsg(getString(R.string.alert_parsedatafailed));
                        }
                    }

                    @Override
                    public void onError(int error, String errMsg) {
                        // The server's own message is shown as is.
                        onToastErrorMsg(errMsg);
                    }

                    @Override
                    public void onTimeout() {
                        onToastErrorMsg(getString(R.string.alert_linktimeout));
                    }
                });
            }
        };
        // The string passed here is the text shown while the load runs.
        loadDataTask.startTask(getString(R.string.alert_loaddatanow));
    }

    /**
     * Joins each account's display text with a semicolon and newline. For example, an account with
     * nickname N and address a followed by an account with only address b gives N<a>; then a new
     * line, then b. A null or empty list gives "".
     */
    private String getName(List<Email.MailAccount> addresses) {

        if (addresses != null && addresses.size() > 0) {
            List<String> groupAccount = new ArrayList<>();
            for (Email.MailAccount account : addresses) {
                groupAccount.add(getDisplayName(account));
            }
            return StringUtils.join(groupAccount, ";\n");
        } else {
            return "";
        }
    }

    /**
     * A null account gives "". Otherwise the nickname is preferred, then the display name, each
     * followed by the address in angle brackets. The bare address is used only when both names are
     * empty.
     */
    private String getDisplayName(Email.MailAccount account) {
        if (account == null) {
            return "";
        }
        if (!TextUtils.isEmpty(account.getNickname())) {
            return account.getNickname() + "<" + account.getAddress() + ">";
        }
        if (!TextUtils.isEmpty(account.getDisplayname())) {
            return account.getDisplayname() + "<" + account.getAddress() + ">";
        }
        return account.getAddress();
    }

    /**
     * Rebuilds the whole menu from the current email, so it must run only after email is set.
     */
    private void initTabMenu() {
        // Clears the tabs from the previous load before new ones are added.
        layoutTabMenu.reset();

        // LinkedHashMap keeps insertion order, so the entries reach addCustomTabs in the order
        // they are put below. Each key is used once per catalog group.
        LinkedHashMap<String, ITabMenuModel> mapMenu = new LinkedHashMap<String, ITabMenuModel>();
        // The label offers the opposite of the current state. EmailTagEvent uses the same istag
        // test to choose the flag it sends.
        String star = email.getIstag() == 1 ? "取消标星" : getString(R.string.email_markstar);
        // Catalog groups set which tabs appear. Sent-type catalogs get reply, forward, star, move,
        // distribute and record. Unread and starred add unread and the recent lists but drop move.
        // Inner-send drops reply, forward and move. Deleted keeps only star and recovery. The
        // default case gets all ten tabs.
        switch (ctype) {
            case EmailCatalog.PERSONDYN_SEND:
            case EmailCatalog.SENDBOX:
            case EmailCatalog.OUTBOX:
            case EmailCatalog.CUST_SEND:
            case EmailCatalog.PERSON_SEND:
            case EmailCatalog.CUSTTYPE_SEND:
            case EmailCatalog.CUSTDYN_SEND:
            case EmailCatalog.UNKNOW_SEND:
                // Types 1, 2 and 3 go with the reply, reply-all and forward tabs and are passed on
                // unchanged to EmailReplyActivity.
                mapMenu.put("reply", new TabMenuModel(this, getString(R.string.email_reply), R.drawable.icon_email_reply, new EmailReplyEvent(1)));
                mapMenu.put("replyall", new TabMenuModel(this, getString(R.string.email_replyall), R.drawable.icon_email_replyall, new EmailReplyEvent(2)));
                mapMenu.put("forward", new TabMenuModel(this, getString(R.string.email_forward), R.drawable.icon_email_forward, new EmailReplyEvent(3)));
                mapMenu.put("star", new TabMenuModel(this, star, R.drawable.icon_email_option_star, new EmailTagEvent()));
                mapMenu.put("move", new TabMenuModel(this, getString(R.string.email_moveemail), R.drawable.icon_email_move, new EmailMoveEvent(getString(R.string.email_moveemail))));
                mapMenu.put("distribte", new TabMenuModel(this, getString(R.string.email_innersend), R.drawable.icon_email_distribute, new EmailDistributeEvent()));
                // The record, recent-mail and recent-attachment tabs share Email2AndFroEvent. Only
                // the title string passed in tells them apart.
                mapMenu.put("record", new TabMenuModel(this, getString(R.string.email_innersendrecord), R.drawable.icon_email_record, new Email2AndFroEvent(getString(R.string.email_innersendrecord))));
                break;
            // These two catalogs share one tab set through case fall-through.
            case EmailCatalog.UNREAD:
            case EmailCatalog.STARBOX:
                mapMenu.put("reply", new TabMenuModel(this, getString(R.string.email_reply), R.drawable.icon_email_reply, new EmailReplyEvent(1)));
                mapMenu.put("replyall", new TabMenuModel(this, getString(R.string.email_replyall), R.drawable.icon_email_replyall, new EmailReplyEvent(2)));
                mapMenu.put("forward", new TabMenuModel(this, getString(R.string.email_forward), R.drawable.icon_email_forward, new EmailReplyEvent(3)));
                mapMenu.put("unread", new TabMenuModel(this, getString(R.string.email_marktounread), R.drawable.icon_email_unread, new EmailUnreadEvent()));
                mapMenu.put("star", new TabMenuModel(this, star, R.drawable.icon_email_option_star, new EmailTagEvent()));
                mapMenu.put("distribte", new TabMenuModel(this, getString(R.string.email_innersend), R.drawable.icon_email_distribute, new EmailDistributeEvent()));
                mapMenu.put("record", new TabMenuModel(this, getString(R.string.email_innersendrecord), R.drawable.icon_email_record, new Email2AndFroEvent(getString(R.string.email_innersendrecord))));
                mapMenu.put("mails", new TabMenuModel(this, getString(R.string.email_recentemail), R.drawable.icon_email_mails, new Email2AndFroEvent(getString(R.string.email_recentemail))));
                mapMenu.put("attachments", new TabMenuModel(this, getString(R.string.email_recentattachment), R.drawable.icon_email_attachments, new Email2AndFroEvent(getString(R.string.email_recentattachment))));
                break;
            // Inner-send mails cannot be replied to, forwarded or moved from here.
            case EmailCatalog.INNERSEND:
                mapMenu.put("unread", new TabMenuModel(this, getString(R.string.email_marktounread), R.drawable.icon_email_unread, new EmailUnreadEvent()));
                mapMenu.put("star", new TabMenuModel(this, star, R.drawable.icon_email_option_star, new EmailTagEvent()));
                mapMenu.put("distribte", new TabMenuModel(this, getString(R.string.email_innersend), R.drawable.icon_email_distribute, new EmailDistributeEvent()));
                mapMenu.put("record", new TabMenuModel(this, getString(R.string.email_innersendrecord), R.drawable.icon_email_record, new Email2AndFroEvent(getString(R.string.email_innersendrecord))));
                mapMenu.put("mails", new TabMenuModel(this, getString(R.string.email_recentemail), R.drawable.icon_email_mails, new Email2AndFroEvent(getString(R.string.email_recentemail))));
                mapMenu.put("attachments", new TabMenuModel(this, getString(R.string.email_recentattachment), R.drawable.icon_email_attachments, new Email2AndFroEvent(getString(R.string.email_recentattachment))));
                break;
            // The recovery tab appears only for deleted mails.
            case EmailCatalog.DELETED:
                mapMenu.put("star", new TabMenuModel(this, star, R.drawable.icon_email_option_star, new EmailTagEvent()));
                mapMenu.put("recovery", new TabMenuModel(this, "恢复", R.drawable.icon_email_recovery, new EmailRecoveryEvent()));
                break;
            // Any ctype not listed above, including an empty string, gets the full tab set.
            default:
                mapMenu.put("reply", new TabMenuModel(this, getString(R.string.email_reply), R.drawable.icon_email_reply, new EmailReplyEvent(1)));
                mapMenu.put("replyall", new TabMenuModel(this, getString(R.string.email_replyall), R.drawable.icon_email_replyall, new EmailReplyEvent(2)));
                mapMenu.put("forward", new TabMenuModel(this, getString(R.string.email_forward), R.drawable.icon_email_forward, new EmailReplyEvent(3)));
                mapMenu.put("unread", new TabMenuModel(this, getString(R.string.email_marktounread), R.drawable.icon_email_unread, new EmailUnreadEvent()));
                mapMenu.put("star", new TabMenuModel(this, star, R.drawable.icon_email_option_star, new EmailTagEvent()));
                mapMenu.put("move", new TabMenuModel(this, getString(R.string.email_moveemail), R.drawable.icon_email_move, new EmailMoveEvent(getString(R.string.email_moveemail))));
                mapMenu.put("distribte", new TabMenuModel(this, getString(R.string.email_innersend), R.drawable.icon_email_distribute, new EmailDistributeEvent()));
                mapMenu.put("record", new TabMenuModel(this, getString(R.string.email_innersendrecord), R.drawable.icon_email_record, new Email2AndFroEvent(getString(R.string.email_innersendrecord))));
                mapMenu.put("mails", new TabMenuModel(this, getString(R.string.email_recentemail), R.drawable.icon_email_mails, new Email2AndFroEvent(getString(R.string.email_recentemail))));
                mapMenu.put("attachments", new TabMenuModel(this, getString(R.string.email_recentattachment), R.drawable.icon_email_attachments, new Email2AndFroEvent(getString(R.string.email_recentattachment))));
                break;
        }
        // refreshTab is called after the tabs are added, so the container redraws with the new
        // set.
        layoutTabMenu.addCustomTabs(mapMenu);
        layoutTabMenu.refreshTab();



    }

    /**
     * Builds a read-only, visible, optional field description with fixed control-type and xwstatus
     * values. The view config is left at its defaults.
     */
    private FieldDescriptModel addOneFieldModel(String fieldlabel, String fieldname) {
        FieldDescriptModel model = new FieldDescriptModel();
        model.setFieldlabel(fieldlabel);
        model.setFieldname(fieldname);
        // These two values are used as given and shape how FormFieldLabelContainer renders the
        // field.
        model.setControltype(23);
        model.setXwstatus(1);

        ViewConfigModel viewConfigModel = new ViewConfigModel();
        ViewRuleModel viewRuleModel = new ViewRuleModel();
        ValidRuleModel validRuleModel = new ValidRuleModel();
        viewRuleModel.setIsreadonly(1);
        viewRuleModel.setIsvisible(1);
        validRuleModel.setIsrequired(0);

        model.setViewconfig(viewConfigModel);
        model.setValidrules(validRuleModel);
        model.setViewrules(viewRuleModel);
        return model;
    }

    /**
     * Sends read flag 1 for the mail passed in. The final parameter is captured, so the request
     * uses this mail even if the field is replaced before the task runs.
     */
    private void readMail(final Email email) {
        // A read flag already in flight blocks a second one. readTask is separate from actionTask,
        // so it never blocks the menu actions.
        if (readTask != null && readTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        readTask = new SimpleTask() {
            EmailReadEntity entity = new EmailReadEntity();

            @Override
            protected Object doInBackground(String... strings) {
                // This task uses the doInBackground and onPostExecute pair, unlike the dialog
                // tasks, which use onAsync and onResult.
                return entity.request(email.getMailid(), 1);
            }

            @Override
            protected void onPostExecute(Object o) {
                String retStr = (String) o;
                entity.handleResponse(retStr, new BaseResponseEntity.OnResponseListener() {
                    @Override
                    public void onSuccess(String responseStr, BaseResponseEntity retData) {
                        // Broadcasts so list screens can refresh the unread state. Errors and
                        // timeouts below are ignored and nothing is shown.
                        notifyListRefresh();
                    }

                    @Override
                    public void onError(int error, String errMsg) {

                    }

                    @Override
                    public void onTimeout() {

                    }
                });
            }
        };
        readTask.startTask();
    }

    /**
     * Toggles the star on the server, then reloads the detail so the icon and the tab label follow
     * the new state.
     */
    class EmailTagEvent implements TabMenuEvent {
        @Override
        public void onSelect() {
            if (actionTask != null && actionTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
            final EmailTagEntity entity = new EmailTagEntity();
            actionTask = new SimpleDialogTask(EmailDetailActivity.this) {
                @Override
                public Object onAsync() {
                    // Derived from the current mail: istag 1 sends 0 to remove the star, and any
                    // other value sends 1.
                    int fstar = email.getIstag() == 1 ? 0 : 1;
                    return entity.request(fstar, email.getMailid());
                }

                @Override
                public void onResult(Object result) {
                    String retStr = (String) result;
                    entity.handleResponse(retStr, new BaseResponseEntity.OnResponseListener() {
                        @Override
                        public void onSuccess(String responseStr, BaseResponseEntity retData) {
                            String retval = email.getIstag() == 1 ? getString(R.string.common_success) : getString(R.string.common_success);
                            setDismissCallback(new OnDismissCallbackListener(retval) {
                                @Override
                                public void onCallback() {
                                    // The reload also rebuilds the menu, which flips the star
                                    // tab's label.
                                    refreshView();
                                    notifyListRefresh();
                                }
                            });
                        }

                        @Override
                        public void onError(int error, String errMsg) {
                            onToastErrorMsg(errMsg);
                        }

                        @Override
                        public void onTimeout() {
                            onToastErrorMsg(getString(R.string.alert_requesttimeout));
                        }
                    });
                }
            };
            actionTask.startTask(getString(R.string.alert_loaddatanow));
        }
    }


    /**
     * Sends read flag 0 for the current mail. It reloads afterwards without letting that reload
     * mark the mail read again.
     */
    class EmailUnreadEvent implements TabMenuEvent {
        @Override
        public void onSelect() {
            if (actionTask != null && actionTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
            final EmailReadEntity entity = new EmailReadEntity();
            actionTask = new SimpleDialogTask(EmailDetailActivity.this) {
                @Override
                public Object onAsync() {
                    return entity.request(email.getMailid(), 0);
                }

                @Override
                public void onResult(Object result) {
                    String retStr = (String) result;
                    entity.handleResponse(retStr, new BaseResponseEntity.OnResponseListener() {
                        @Override
                        public void onSuccess(String responseStr, BaseResponseEntity retData) {
                            setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                                @Override
                                public void onCallback() {
                                    // Must be set before refreshView, because the reloaded mail
                                    // has isread 0 and would otherwise trigger readMail straight
                                    // away. If the reload is skipped because a load is running,
                                    // the flag stays true until the next successful parse.
                                    skipReadMark = true;
                                    refreshView();
                                    notifyListRefresh();
                                }
                            });
                        }

                        @Override
                        public void onError(int error, String errMsg) {
                            onToastErrorMsg(errMsg);
                        }

                        @Override
                        public void onTimeout() {
                            onToastErrorMsg(getString(R.string.alert_requesttimeout));
                        }
                    });
                }
            };
            actionTask.startTask(getString(R.string.alert_loaddatanow));
        }
    }

    /**
     * Asks the server to recover the deleted mail, shows its tip message, then broadcasts a
     * refresh and closes the screen.
     */
    class EmailRecoveryEvent implements TabMenuEvent {
        @Override
        public void onSelect() {
            if (actionTask != null && actionTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
            final EmailRecoveryEntity entity = new EmailRecoveryEntity();
            actionTask = new SimpleDialogTask(EmailDetailActivity.this) {
                @Override
                public Object onAsync() {
                    // Flag 1 is sent with the mail id, and the recovery action reads no other
                    // value.
                    return entity.request(email.getMailid(), 1);
                }

                @Override
                public void onResult(Object result) {
                    String retStr = (String) result;
                    entity.handleResponse(retStr, new BaseResponseEntity.OnResponseListener() {
                        @Override
                        public void onSuccess(String responseStr, BaseResponseEntity retData) {
                            try {
                                // The tip text is read from data.tipmsg. A missing key falls
                                // through to the catch below.
                                JSONObject obj = new JSONObject(responseStr).getJSONObject("data");
                                String tipmsg = obj.getString("tipmsg");
                                setDismissCallback(new OnDismissCallbackListener(tipmsg) {
                                    @Override
                                    public void onCallback() {
                                        notifyListRefresh();
                                        finish();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Without a tip message the callback gets an empty string. It
                                // still broadcasts and finishes, so a recovery the server accepted
                                // always ends this screen.
                                String tipmsg = "";
                                setDismissCallback(new OnDismissCallbackListener(tipmsg) {
                                    @Override
                                    public void onCallback() {
                                        notifyListRefresh();
                                        finish();
                                    }
                                });
                            }


                        }

                        @Override
                        public void onError(int error, String errMsg) {
                            onToastErrorMsg(errMsg);
                        }

                        @Override
                        public void onTimeout() {
                            onToastErrorMsg(getString(R.string.alert_requesttimeout));
                        }
                    });
                }
            };
            actionTask.startTask("邮件恢复中...");
        }
    }

    /**
     * Passes the loaded mail, its catalog type and the reply type to the compose screen. Tabs
     * exist only after initTabMenu, which runs only once email is set.
     */
    class EmailReplyEvent implements TabMenuEvent {

        private int type;

        public EmailReplyEvent(int type) {
            this.type = type;
        }

        @Override
        public void onSelect() {
            // email is handed over as it stands after the last successful load.
            EmailReplyActivity.startActivity(EmailDetailActivity.this, type, email, ctype);
        }
    }

    /**
     * Opens the catalog picker with the tab title and the current catalog type. The choice returns
     * through request code 1010 into moveEmail.
     */
    class EmailMoveEvent implements TabMenuEvent {

        private String title;

        public EmailMoveEvent(String title) {
            this.title = title;
        }

        @Override
        public void onSelect() {
            Intent intent = new Intent(EmailDetailActivity.this, EmailMoveActivity.class);
            intent.putExtra(EmailMoveActivity.Tag_Title, title);
            intent.putExtra(EmailMoveActivity.CatalogType, ctype);
            // Code 1010 is the value onActivityResult switches on to call moveEmail.
            startActivityForResult(intent, 1010);
        }
    }

    /**
     * Moves the current mail to catalogid through actionTask. Success only broadcasts a list
     * refresh: the screen stays open and the detail is not reloaded.
     */
    private void moveEmail(final String catalogid) {
        if (actionTask != null && actionTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        final EmailMoveEntity entity = new EmailMoveEntity();
        actionTask = new SimpleDialogTask(this) {
            @Override
            public Object onAsync() {
                return entity.request(email.getMailid(), catalogid);
            }

            @Override
            public void onResult(Object result) {
                String retStr = (String) result;
                entity.handleResponse(retStr, new BaseResponseEntity.OnResponseListener() {
                    @Override
                    public void onSuccess(String responseStr, BaseResponseEntity retData) {
                        // The second constructor argument is passed on as given. The callback
                        // broadcasts the refresh.
                        setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success), 2) {
                            @Override
                            public void onCallback() {
                                notifyListRefresh();

                            }
                        });
                    }

                    @Override
                    public void onError(int error, String errMsg) {
                        onToastErrorMsg(errMsg);
                    }

                    @Override
                    public void onTimeout() {
                        onToastErrorMsg(getString(R.string.alert_requesttimeout));
                    }
                });
            }
        };
        actionTask.startTask(getString(R.string.alert_loaddatanow));
    }

    /**
     * Opens the department and user picker. Its result arrives through request code 1011 into
     * distributeEmail.
     */
    class EmailDistributeEvent implements TabMenuEvent {
        @Override
        public void onSelect() {
            Intent intent = new Intent(EmailDetailActivity.this, EmailDistributeActivity.class);
            startActivityForResult(intent, 1011);
        }
    }

    /**
     * Sends the current mail to the chosen departments and users in one request. Success shows a
     * message only, with no list broadcast and no reload.
     */
    private void distributeEmail(final List<String> deptids, final List<Integer> userids) {
        if (actionTask != null && actionTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        actionTask = new SimpleDialogTask(this) {

            EmailInnerTransferEntity entity = new EmailInnerTransferEntity();

            @Override
            public Object onAsync() {
                // The request takes a list of mail ids, so the single current id is wrapped in a
                // one-element list.
                List<String> mailids = new ArrayList<>();
                mailids.add(email.getMailid());
                return entity.request(deptids, mailids, userids);
            }

            @Override
            public void onResult(Object result) {
                String retStr = (String) result;
                entity.handleResponse(retStr, new BaseResponseEntity.OnResponseListener() {
                    @Override
                    public void onSuccess(String responseStr, BaseResponseEntity retData) {
                        String retval = getString(R.string.common_success);
                        // Uses the String overload, so no follow-up runs after success.
                        setDismissCallback(retval);
                    }

                    @Override
                    public void onError(int error, String errMsg) {
                        onToastErrorMsg(errMsg);
                    }

                    @Override
                    public void onTimeout() {
                        onToastErrorMsg(getString(R.string.alert_requesttimeout));
                    }
                });
            }
        };
        actionTask.startTask("正在请求数据...");
    }

    /**
     * Opens a list related to the current mail. The title chosen in initTabMenu decides whether it
     * is the record, recent-mail or recent-attachment list.
     */
    class Email2AndFroEvent implements TabMenuEvent {

        private String title;

        public Email2AndFroEvent(String title) {
            this.title = title;
        }

        @Override
        public void onSelect() {
            // Only the title and the mail id are passed, so the list screen works from the id
            // alone.
            Email2AndFroListActivity.startEmail2AndFroListActivity(EmailDetailActivity.this, title, email.getMailid());
        }
    }

    /**
     * Sends the REFRESH_EMAIL_LIST action as a broadcast. It is called after read, star, unread,
     * recovery and move succeed, but not after distribute.
     */
    private void notifyListRefresh() {
        sendBroadcast(new Intent(BroadcastConstants.REFRESH_EMAIL_LIST));
    }
}
