/*
 * Builds and sends a reply, reply-all or forward of an existing email, or a new mail when the
 * action type matches none of those. The launching Intent carries the Email, the action type and a
 * catalog type. Setup formats an HTML quote header of the original, works out whether the user
 * sent, received, was copied on or was blind-copied on that mail, and then prefills the recipient,
 * subject, sender and attachment fields from that result. Sending runs a validation request first;
 * the add request runs only from that response's callback when its flag is 0. The Back key and the
 * left navigation button instead offer to keep the form as a local draft, and the header and
 * matched own addresses set during setup are reused later.
 */
package net.quarora.crm.ui.email;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;
import com.quarora.widgetlib.common.sweet.OnLoadingCallbackListener;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.EmailDraftDALEx;
import net.quarora.crm.data.dalex.UserDalex;
import net.quarora.crm.data.dalex.basedata.EntityEmailBoxDALEx;
import net.quarora.crm.data.entity.email.EmailAddEntity;
import net.quarora.crm.data.entity.email.EmailValidEntity;
import net.quarora.crm.data.model.email.Email;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentEmailContact;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentFileAttach;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentSingleSelect;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentText;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.widget.expandfield.protocol.ValidRuleModel;
import net.quarora.crm.widget.expandfield.protocol.ViewConfigModel;
import net.quarora.crm.widget.expandfield.protocol.ViewRuleModel;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.model.email.EmailCatalog;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class EmailReplyActivity extends BasicSherlockActivity {

    /**
     * Quote header with five %s slots, filled in this order: sender, send time, To list, CC list
     * and subject. refreshFieldLayout HTML-escapes each value before formatting, and the result is
     * used both above the original body in parentcontent and after the user's text in the outgoing
     * body.
     */
    private static final String HeadFormat = "<div style=\"background-color:rgb(242,242,242);\"><p>-------------------<a style=\"font-size:12px\">原始邮件</a>-------------------<br/><span style=\"font-size:12px\"><strong>发件人</strong>: %s</span><br/><span style=\"font-size:12px\"><strong>发送时间</strong>: %s</span><br/><span style=\"font-size:12px\"><strong>收件人</strong>: %s</span><br/><span style=\"font-size:12px\"><strong>抄送</strong>: %s</span><br/><span style=\"font-size:12px\"><strong>主题</strong>: %s</span></p></div>";

    /**
     * Values for the Tag_Type extra. Any other value, including the 0 default read in initView,
     * gives the new-mail title and no subject prefix.
     */
    public static final int Type_Reply = 1;
    public static final int Type_ReplyAll = 2;
    public static final int Type_Tranfer = 3;

    /**
     * Intent extra keys written by startActivity and read back in initView.
     */
    public static final String Tag_CataLog_Type = "catalog_type";
    public static final String Tag_Email = "email";
    public static final String Tag_Type = "type";
    /**
     * Relation of the current user to the original mail, stored in typeOfMe. Type_TranferToMe is
     * forced for the INNERSEND catalog, and getMailType returns one of the other four.
     */
    public static final int Type_SendByMe = 1;
    public static final int Type_SendToMe = 2;
    public static final int Type_CCToMe = 3;
    public static final int Type_BCToMe = 4;
    public static final int Type_TranferToMe = 5;

    /**
     * Field definitions refilled by addFieldModel and passed to formFieldContainer.addLabel. Their
     * field names are the keys later given to getField and read from getAllFieldValue, so renaming
     * one means changing initData, validate, checkAndSaveDraft and handleParams to match.
     */
    protected List<FieldDescriptModel> fieldDescripts = new ArrayList<>();

    @BindView(R.id.customize_formadd_container)
    protected FormFieldContainer formFieldContainer;

    protected String entityId;
    protected String title;

    private Email email;
    private int type;
    private String ctype;
    private int typeOfMe;
    /**
     * Escaped quote header, built once in refreshFieldLayout before initData runs and appended
     * again to the body in handleParams.
     */
    private String headcontent;
    /**
     * Own addresses matched by getMailType. The first entry preselects the sender field, and
     * reply-all leaves out any To or CC address found here.
     */
    private List<String> senderAddress = new ArrayList<>();

    /**
     * initView reads the Email back with getSerializableExtra. ctype is compared with
     * EmailCatalog.INNERSEND to choose both the user relation and whether the sender field can be
     * edited.
     */
    public static void startActivity(Context who, int type, Email email, String ctype) {
        Intent intent = new Intent(who, EmailReplyActivity.class);
        intent.putExtra(Tag_Email, email);
        intent.putExtra(Tag_Type, type);
        intent.putExtra(Tag_CataLog_Type, ctype);
        who.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first, because refreshFieldLayout dereferences email and
        // formFieldContainer, which initView assigns.
        initView();
        refreshFieldLayout();
        // The left navigation button goes through the same draft prompt as Back, so leaving the
        // screen never skips the save question.
        getDefaultNavigation().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存至草稿箱
                checkAndSaveDraft();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both tasks are passed even if the user never sent, so either argument may still be null
        // here.
        cancelTask(validtask,submittask);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back skips super.onKeyDown and starts the draft check. That check calls finish() on
            // every path that closes the screen.
            case KeyEvent.KEYCODE_BACK://按下返回键,保存草稿
                checkAndSaveDraft();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        setContentView(R.layout.activity_customize_formadd);
        ButterKnife.bind(this);
        email = (Email) getIntent().getSerializableExtra(Tag_Email);
        // Defaults to 0 when the extra is absent, which reaches the new-mail default in initData.
        type = getIntent().getIntExtra(Tag_Type, 0);
        ctype = getIntent().getStringExtra(Tag_CataLog_Type);
    }

    private void refreshFieldLayout() {
        String fromname = email.getSender().getDisplayname() + "<" + email.getSender().getAddress()
                + ">";
        List<String> receivers = new ArrayList<>();
        if (email.getReceivers()!=null) {
            for (Email.MailAccount account : email.getReceivers()) {
                receivers.add(account.getDisplayname() + "<" + account.getAddress() + ">");
            }
        }
        List<String> copyers = new ArrayList<>();
        if (email.getCcers()!=null) {
            for (Email.MailAccount account: email.getCcers()) {
                copyers.add(account.getDisplayname() + "<" + account.getAddress() + ">");
            }
        }
        String sendtime = email.getReceivedtime();
        String datetime = email.getSenttime();
        // The value 0001-01-01 00:00:00 counts as an unset time. If both times are unset the
        // header shows no time; if only the received time is unset the sent time is used;
        // otherwise the received time is kept.
        if ("0001-01-01 00:00:00".equals(sendtime) && "0001-01-01 00:00:00".equals(datetime)) {
            sendtime = "";
        } else if ("0001-01-01 00:00:00".equals(sendtime)) {
            sendtime = datetime;
        }
        // Escaping keeps the < and > from the name<address> form, and any & in a subject, as
        // visible text inside the HTML header. String.valueOf turns a null time into the text
        // "null".
        headcontent = String.format(HeadFormat,
                TextUtils.htmlEncode(fromname),
                TextUtils.htmlEncode(String.valueOf(sendtime)),
                TextUtils.htmlEncode(TextUtils.join("; ", receivers)),
                TextUtils.htmlEncode(TextUtils.join("; ", copyers)),
                TextUtils.htmlEncode(TextUtils.isEmpty(email.getTitle())?"":email.getTitle()));
        // initData uses headcontent, so it runs only after the header has been formatted.
        initData();
    }

    private void initData() {
        // Each of the user's mailbox accounts becomes a sender option, with the account id in both
        // constructor arguments. getMailType compares getOption() of these items with mail
        // addresses.
        List<EntityEmailBoxDALEx> boxex = EntityEmailBoxDALEx.get().findMyBoxList();
        final List<SingleOptionItem> senderList = new ArrayList<>();
        signaturemap.clear();
        if (boxex != null && boxex.size() != 0) {
            for (EntityEmailBoxDALEx boxDALEx : boxex) {
                senderList.add(new SingleOptionItem(boxDALEx.getAccountid(), boxDALEx.getAccountid()));
            }
        }
        // For INNERSEND no address matching is done, so senderAddress stays empty and the sender
        // field falls back to the first mailbox.
        if (EmailCatalog.INNERSEND.equals(ctype)) {
            typeOfMe = Type_TranferToMe;
        } else {
            typeOfMe = getMailType(senderList);
        }
        // addFieldModel must fill the definitions before addLabel creates the fields and before
        // any getField lookup below.
        addFieldModel();
        if (fieldDescripts != null) {
            formFieldContainer.addLabel(this, fieldDescripts, FormFieldLabelContainer.Mode.ADD);
            // The original body goes under the quoted header; a null or empty body adds nothing.
            formFieldContainer.getField("parentcontent").setValue(headcontent + (TextUtils.isEmpty(email.getMailbody()) ? "" : email.getMailbody()));
            IFormField subject = formFieldContainer.getField("subject");
            // Both reply kinds prefix "Re:" and forward prefixes "Fw:"; for example, the title
            // "Plan" becomes "Re:Plan", and an empty title leaves the bare prefix. The title
            // chosen here is also stored with any draft.
            switch (type) {
                case Type_Reply:
                    title = getString(R.string.email_replyemail);
                    subject.setValue("Re:" + (TextUtils.isEmpty(email.getTitle()) ? "" : email.getTitle()));
                    break;
                case Type_ReplyAll:
                    title = getString(R.string.email_replyallemail);
                    subject.setValue("Re:" + (TextUtils.isEmpty(email.getTitle()) ? "" : email.getTitle()));
                    break;
                case Type_Tranfer:
                    title = getString(R.string.email_forwardemail);
                    subject.setValue("Fw:" + (TextUtils.isEmpty(email.getTitle()) ? "" : email.getTitle()));
                    break;
                default:
                    title = getString(R.string.email_newmail);
                    break;
            }
            getDefaultNavigation().setTitle(title).setRightButton(getString(R.string.email_send),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submit();
                        }
                    });
            // These casts rely on the container building the view classes named here for the
            // control types given in addFieldModel; ToAddress and CCAddress below depend on the
            // same pairing.
            FormFieldContentSingleSelect sender = (FormFieldContentSingleSelect) formFieldContainer.getField("fromaddress");
            sender.setLimitOptions(senderList);
            // The listener returns false for every selection and does nothing else.
            sender.setOnOptionSelectedListener(new FormFieldContentSingleSelect.OnOptionSelectedListener() {
                @Override
                public boolean onSelected(SingleOptionItem item) {
                    return false;
                }
            });
            // Preselects the user's matched address when getMailType found one, otherwise the
            // first mailbox. If the user has no mailboxes, the field stays unset.
            if (senderAddress.size()!=0) {
                sender.setValue(senderAddress.get(0));
            } else if (senderList.size() != 0){
                sender.setValue(senderList.get(0).getOption());
            }
            FormFieldContentEmailContact toaddress = (FormFieldContentEmailContact) formFieldContainer.getField("ToAddress");
            FormFieldContentEmailContact ccaddress = (FormFieldContentEmailContact) formFieldContainer.getField("CCAddress");
            JSONArray toarray = new JSONArray();
            JSONArray ccarray = new JSONArray();
            // The prefill depends on both the relation and the action. If the user sent the
            // original, reply leaves To empty and reply-all copies the original To and CC lists.
            // If the user received it in any way, reply targets the original sender and reply-all
            // adds the sender plus the original recipients, minus the user's own addresses.
            // Forward matches no branch, so it starts with no recipients.
            switch (typeOfMe) {
                case Type_SendByMe:
                    if (type == Type_Reply) {//不处理
                    } else if (type == Type_ReplyAll) {//回复所有人
                        if (email.getReceivers()!=null) {
                            for (Email.MailAccount account: email.getReceivers()) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("address", account.getAddress());
                                    if (TextUtils.isEmpty(account.getDisplayname())) {
                                        jsonObject.put("displayname", account.getAddress());
                                    } else {
                                        jsonObject.put("displayname", account.getDisplayname());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                toarray.put(jsonObject);
                            }
                            // Set only when the original has a To list; an empty list still sets
                            // an empty array.
                            toaddress.setValue(toarray);
                        }
                        if (email.getCcers()!=null) {
                            for (Email.MailAccount account : email.getCcers()) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("address", account.getAddress());
                                    if (TextUtils.isEmpty(account.getDisplayname())) {
                                        jsonObject.put("displayname", account.getAddress());
                                    } else {
                                        jsonObject.put("displayname", account.getDisplayname());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ccarray.put(jsonObject);
                            }
                            ccaddress.setValue(ccarray);
                        }
                    }
                    break;
                case Type_SendToMe:
                case Type_CCToMe:
                case Type_BCToMe:
                case Type_TranferToMe:
                    if (type == Type_Reply) {//回复给发件人
                        // Same contact shape as above, built from the original sender.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            if (TextUtils.isEmpty(email.getSender().getDisplayname())) {
                                jsonObject.put("displayname", email.getSender().getAddress());
                            } else {
                                jsonObject.put("displayname", email.getSender().getDisplayname());
                            }
                            jsonObject.put("address", email.getSender().getAddress());
                            toarray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        toaddress.setValue(toarray);
                    } else if (type == Type_ReplyAll) {//回复所有人(所有人且去掉己方地址)
                        JSONObject jsonObject = new JSONObject();
                        try {
                            if (TextUtils.isEmpty(email.getSender().getDisplayname())) {
                                jsonObject.put("displayname", email.getSender().getAddress());
                            } else {
                                jsonObject.put("displayname", email.getSender().getDisplayname());
                            }
                            jsonObject.put("address", email.getSender().getAddress());
                            toarray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (email.getReceivers()!=null) {
                            for (Email.MailAccount account : email.getReceivers()) {
                                JSONObject receiverJson = new JSONObject();
                                try {
                                    if (senderAddress.contains(account.getAddress())) {
                                        continue;
                                    }
                                    receiverJson.put("address", account.getAddress());
                                    if (TextUtils.isEmpty(account.getDisplayname())) {
                                        receiverJson.put("displayname", account.getAddress());
                                    } else {
                                        receiverJson.put("displayname", account.getDisplayname());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                toarray.put(receiverJson);
                            }
                            // Holds the sender plus the filtered recipients. It is set only when
                            // the To list is non-null, so a mail without one gets no To value here
                            // at all.
                            toaddress.setValue(toarray);
                        }
                        if (email.getCcers()!=null) {
                            for (Email.MailAccount account : email.getCcers()) {
                                JSONObject ccJson = new JSONObject();
                                try {
                                    // The same exclusion for CC, so the user's own address is not
                                    // copied on the reply.
                                    if (senderAddress.contains(account.getAddress())) {
                                        continue;
                                    }
                                    ccJson.put("address", account.getAddress());
                                    if (TextUtils.isEmpty(account.getDisplayname())) {
                                        ccJson.put("displayname", account.getAddress());
                                    } else {
                                        ccJson.put("displayname", account.getDisplayname());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ccarray.put(ccJson);
                            }
                            ccaddress.setValue(ccarray);
                        }
                    }
                    break;
            }
            //转发邮箱需要拿到附件数据
            if (type == Type_Tranfer) {
                // Each original attachment is passed on by fileid and filename, with filetype 0. A
                // mail without attachments leaves the field untouched.
                if (email.getAttachinfo()!=null && email.getAttachinfo().size() != 0) {
                    FormFieldContentFileAttach attachment = (FormFieldContentFileAttach) formFieldContainer.getField("AttachmentFile");
                    JSONArray array = new JSONArray();
                    for (Email.MailAttachInfo attach : email.getAttachinfo()) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("fileid", attach.getFileid());
                            object.put("filename", attach.getFilename());
                            object.put("filetype", 0);
                            array.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    attachment.setValue(array);
                }
            }
        }
    }

    @Override
    protected List<String> validate() {
        List<String> validateErrors = new ArrayList<>();
        String checkResult = formFieldContainer.validate();
        if (!TextUtils.isEmpty(checkResult)) {
            validateErrors.add(checkResult);
        }

        FormFieldContentEmailContact toaddress = (FormFieldContentEmailContact) formFieldContainer.getField("ToAddress");
        FormFieldContentEmailContact ccaddress = (FormFieldContentEmailContact) formFieldContainer.getField("CCAddress");
        FormFieldContentEmailContact bccaddress = (FormFieldContentEmailContact) formFieldContainer.getField("BCCAddress");
        if (toaddress.isEmpty() && ccaddress.isEmpty() && bccaddress.isEmpty()) {
            validateErrors.add(getString(R.string.alert_infocannotallempty));
        }
        return validateErrors;
    }

    @Override
    protected boolean submit() {
        // Continues only when the base submit returns true. With an empty subject a warning asks
        // first: confirm goes on to validEmail, cancel only closes the dialog. Once the base check
        // has passed, true is returned whichever path is taken.
        if (super.submit()) {
            FormFieldContentText subject = (FormFieldContentText) formFieldContainer.getField("subject");
            if (subject.isEmpty()) {
                SweetAlertDialog warnDialog = new SweetAlertDialog(EmailReplyActivity.this, SweetAlertDialog.WARNING_TYPE);
                warnDialog.setTitleText(getString(R.string.alert_sendwithnotheme));
                warnDialog.setConfirmText(getString(R.string.common_confirm));
                warnDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.cancel();
                        validEmail();
                    }
                });
                warnDialog.setCancelText(getString(R.string.common_cancel));
                warnDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.cancel();
                    }
                });
                warnDialog.show();
            } else {
                validEmail();
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a visible field definition. isalone becomes the view style, isreadonly and isrequired
     * are stored as given, and every field gets xwstatus 1 and an empty ViewConfigModel.
     */
    private FieldDescriptModel addOneFieldModel(String fieldlabel, String fieldname, int controltype, int isrequired, int isalone, int isreadonly) {
        FieldDescriptModel fieldDescript = new FieldDescriptModel();
        fieldDescript.setFieldlabel(fieldlabel);
        fieldDescript.setFieldname(fieldname);
        fieldDescript.setControltype(controltype);
        fieldDescript.setXwstatus(1);
        ViewConfigModel viewConfig = new ViewConfigModel();
        ViewRuleModel viewrules = new ViewRuleModel();
        ValidRuleModel validationrules = new ValidRuleModel();
        viewrules.setIsvisible(1);
        viewrules.setStyle(isalone);
        viewrules.setIsreadonly(isreadonly);
        validationrules.setIsrequired(isrequired);
        fieldDescript.setViewconfig(viewConfig);
        fieldDescript.setValidrules(validationrules);
        fieldDescript.setViewrules(viewrules);
        return fieldDescript;
    }

    /**
     * Group break definition with control type 20, foldable set to 0 in its config, and group name
     * visibility taken from showgroupname. Unlike addOneFieldModel, it sets no validation rules.
     */
    private FieldDescriptModel addOneGroupModel(String groupname, String fieldname, boolean showgroupname) {
        FieldDescriptModel fieldDescript = new FieldDescriptModel();
        fieldDescript.setFieldlabel(groupname);
        fieldDescript.setControltype(20);
        fieldDescript.setFieldname(fieldname);
        fieldDescript.setXwstatus(1);
        ViewRuleModel viewrules = new ViewRuleModel();
        viewrules.setIsvisible(1);
        Map<String, Object> config = new HashMap<>();
        config.put("foldable", 0);
        ViewConfigModel viewConfig = new ViewConfigModel(config);
        viewConfig.setGroupname_visible(showgroupname ? 1 : 0);

        fieldDescript.setViewconfig(viewConfig);
        fieldDescript.setViewrules(viewrules);
        return fieldDescript;
    }

    /**
     * Clears and refills the list in display order: three recipient fields, sender, a group break,
     * subject, attachments, body and the read-only original content. Every field is created with
     * isrequired 0, so the check that at least one recipient is filled lives in validate().
     */
    private void addFieldModel() {
        fieldDescripts.clear();
        FieldDescriptModel toaddress = addOneFieldModel(getString(R.string.email_addressee),
                "ToAddress", 997, 0, 1, 0);
        FieldDescriptModel ccaddress = addOneFieldModel(getString(R.string.report_copyuser),
                "CCAddress", 997, 0, 1, 0);
        FieldDescriptModel bccaddress = addOneFieldModel(getString(R.string.email_secretsender),
                "BCCAddress", 997, 0, 1, 0);
        FieldDescriptModel fromaddress;
        // The sender field is editable only for INNERSEND; in every other catalog it is read-only
        // and keeps the value chosen in initData.
        if (EmailCatalog.INNERSEND.equals(ctype)) {
            fromaddress = addOneFieldModel(getString(R.string.email_sender),
                    "fromaddress", 3, 0, 0, 0);
        } else {
            fromaddress = addOneFieldModel(getString(R.string.email_sender),
                    "fromaddress", 3, 0, 0, 1);
        }
        // showgroupname is false, so this label is stored but its visibility is set to 0.
        FieldDescriptModel group1 = addOneGroupModel("分组1", "group1", false);
        FieldDescriptModel subject = addOneFieldModel(getString(R.string.email_theme),
                "subject", 1, 0, 2, 0);
        FieldDescriptModel attachment = addOneFieldModel(getString(R.string.email_attachment),
                "AttachmentFile", 996, 0, 0, 0);
        FieldDescriptModel bodycontent = addOneFieldModel(getString(R.string.email_content),
                "bodycontent", 5, 0, 2, 0);
        // Read-only display of the header plus original body; handleParams removes it from the
        // request map.
        FieldDescriptModel parentcontent = addOneFieldModel(getString(R.string.email_originalcontent), "parentcontent", 995, 0, 0, 1);
        fieldDescripts.add(toaddress);
        fieldDescripts.add(ccaddress);
        fieldDescripts.add(bccaddress);
        fieldDescripts.add(fromaddress);
        fieldDescripts.add(group1);
        fieldDescripts.add(subject);
        fieldDescripts.add(attachment);
        fieldDescripts.add(bodycontent);
        fieldDescripts.add(parentcontent);
    }

    private int getMailType(List<SingleOptionItem> senderList) {
        Email.MailAccount sender = email.getSender();
        for(SingleOptionItem item : senderList) {
            if (item.getOption().equals(sender.getAddress())) {
                senderAddress.add(sender.getAddress());
                return Type_SendByMe;
            }
        }
        List<Email.MailAccount> receivers = email.getReceivers();
        if (receivers != null) {
            // The inner break stops at the first recipient equal to the current option, and the
            // outer break stops once an address has been recorded, so this phase adds at most one
            // address.
            for (SingleOptionItem item: senderList) {
                for (Email.MailAccount account: receivers) {
                    if (account.getAddress().equals(item.getOption())) {
                        senderAddress.add(account.getAddress());
                        break;
                    }
                }
                if (senderAddress.size()!=0) {
                    break;
                }
            }
            if (senderAddress.size()!=0) {
                return Type_SendToMe;
            }
        }
        List<Email.MailAccount> ccers = email.getCcers();
        if (ccers!=null) {
            for (SingleOptionItem item: senderList) {
                for (Email.MailAccount account: ccers) {
                    if (account.getAddress().equals(item.getOption())) {
                        senderAddress.add(account.getAddress());
                        break;
                    }
                }
                if (senderAddress.size() != 0) {
                    break;
                }
            }
            if (senderAddress.size() != 0) {
                return Type_CCToMe;
            }
        }
        //不在收件人或者抄送里面就一定是密送
        senderAddress.add(email.getFrommailaddress());
        return Type_BCToMe;
    }

    /**
     * Kept in a field so a repeat tap while the task runs is ignored, and so onDestroy can cancel
     * it.
     */
    private SimpleDialogTask validtask;
    private void validEmail() {
        if (validtask!=null && validtask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        validtask = new SimpleDialogTask(EmailReplyActivity.this) {
            EmailValidEntity entity = new EmailValidEntity();

            @Override
            public Object onAsync() {
                // upLoad() is called on every upload-capable field before the request. The first
                // failure ends the task with the upload-failed text, which onResult shows as an
                // error because it is not the success code.
                Map<String, IFormFieldUpload> upLoadFields = formFieldContainer.getAllPicField();
                if (upLoadFields.size() != 0) {
                    for (String fieldname : upLoadFields.keySet()) {
                        IFormFieldUpload upLoadField = upLoadFields.get(fieldname);
                        if (!upLoadField.upLoad()) {
                            return getString(R.string.alert_uploadpicturefailed);
                        }
                    }
                }
                // handleParams reads the form values here, inside onAsync.
                return entity.request(handleParams());                    // 通知提交接口
            }

            @Override
            public void onResult(Object obj) {
                String code = (String) obj;
                if (BaseResponseEntity.TAG_SUCCESS.equals(code)) {
                    // With flag 0, the returned tipmsg is attached as a loading callback that then
                    // runs submitData. Any other flag is handled like a success in submitData: the
                    // list refresh broadcast goes out and the screen closes after the success
                    // message.
                    if (entity.data.flag == 0) {
                        setLoadingCallback(new OnLoadingCallbackListener(entity.data.tipmsg) {
                            @Override
                            public void onCallback() {
                                submitData();
                            }
                        });
                    } else {
                        sendBroadcast(new Intent(BroadcastConstants.REFRESH_EMAIL_LIST));
                        setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                            @Override
                            public void onCallback() {
                                finish();
                            }
                        });
                    }
                } else {
                    // An empty code falls back to the whitelist-check failure text; any other code
                    // that is not the success code is shown as it is.
                    onToastErrorMsg(TextUtils.isEmpty(code)?getString(R.string.alert_checkoutmailwhitelistfailed):code);
                }
            }
        };
        validtask.startTask(getString(R.string.alert_pleasewait));
    }

    private SimpleDialogTask submittask;
    private void submitData() {
        // Same re-entry guard as validEmail, so a second callback while the send is running is
        // ignored.
        if (submittask!=null && submittask.getStatus()== AsyncTask.Status.RUNNING) {
            return;
        }
        submittask = new SimpleDialogTask(EmailReplyActivity.this) {
            @Override
            public Object onAsync() {
                Map<String, IFormFieldUpload> upLoadFields = formFieldContainer.getAllPicField();
                if (upLoadFields.size() != 0) {
                    for (String fieldname : upLoadFields.keySet()) {
                        IFormFieldUpload upLoadField = upLoadFields.get(fieldname);
                        if (!upLoadField.upLoad()) {
                            return getString(R.string.alert_uploadpicturefailed);
                        }
                    }
                }
                // Uses the same handleParams map as the validation request, after upLoad() has
                // been called again on every upload field.
                EmailAddEntity entity = new EmailAddEntity();
                return entity.request(handleParams());                    // 通知提交接口
            }

            @Override
            public void onResult(Object obj) {
                String code = (String) obj;
                // On success the list refresh broadcast goes out and the activity finishes after
                // the success message; any other code is shown as a toast error.
                if (BaseResponseEntity.TAG_SUCCESS.equals(code)) {
                    sendBroadcast(new Intent(BroadcastConstants.REFRESH_EMAIL_LIST));
                    setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                        @Override
                        public void onCallback() {
                            finish();
                        }
                    });
                } else {
                    onToastErrorMsg(code);
                }
            }
        };
        submittask.startTask(getString(R.string.alert_pleasewait));
    }

    private void checkAndSaveDraft() {
        // Closes at once when the container reports every field empty; otherwise asks whether to
        // keep a draft, and both answers close the screen.
        if (formFieldContainer.validateAllEmpty()) {
            finish();
        } else {
            SweetAlertDialog sd = new SweetAlertDialog(EmailReplyActivity.this, SweetAlertDialog.WARNING_TYPE);
            sd.setTitleText("内容已被修改，是否要将此邮件存为草稿?");
            sd.setConfirmText("是");
            sd.setCancelText("否");

            sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.cancel();
                    EmailDraftDALEx entity = new EmailDraftDALEx();
                    // A new random draft id is used for every save. Every stored value comes from
                    // getValue().toString(), and pmailid ties the draft to the mail being
                    // answered.
                    entity.setDraftId(UUID.randomUUID().toString());
                    entity.setSubject(formFieldContainer.getField("subject").getValue().toString());
                    entity.setContent(formFieldContainer.getField("bodycontent").getValue().toString());
                    entity.setReceivers(formFieldContainer.getField("ToAddress").getValue().toString());
                    entity.setCopyers(formFieldContainer.getField("CCAddress").getValue().toString());
                    entity.setBccers(formFieldContainer.getField("BCCAddress").getValue().toString());
                    entity.setSender(formFieldContainer.getField("fromaddress").getValue().toString());
                    entity.setPmailid(email.getMailid());
                    entity.setTitle(title);
                    FormFieldContentFileAttach attachment = (FormFieldContentFileAttach) formFieldContainer.getField("AttachmentFile");
                    // Attachments are stored from getOriginalValue() rather than getValue().
                    entity.setAttachment(attachment.getOriginalValue());
                    entity.setUpdatetime(CoreTimeUtils.getNowTime());
                    entity.saveOrUpdate();
                    Toast.makeText(EmailReplyActivity.this, getString(R.string.common_success), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            sd.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.cancel();
                    finish();
                }
            });
            sd.show();
        }
    }

    /**
     * Starts from all field values in the container, drops parentcontent, and adds fromname from
     * the user record of the last original account plus pmailid. The body is cast to String,
     * newlines become <br/>, and the quote header follows; for example, "Hi\nThanks" becomes
     * "Hi<br/>Thanks<br/>" plus headcontent. The original body is not included, because only the
     * header is appended.
     */
    private Map<String, Object> handleParams() {
        Map<String, Object> map = formFieldContainer.getAllFieldValue();
        map.remove("parentcontent");
        map.put("fromname", UserDalex.get().getUserByUserId(CrmAppContext.getInstance().getLastOriginalAccount()).getUsername());
        map.put("pmailid", email.getMailid());
        map.put("bodycontent", ((String)map.get("bodycontent")).replace("\n", "<br/>") + "<br/>" + headcontent);
        return map;
    }

    private Map<String, String> signaturemap = new HashMap<>();

}
