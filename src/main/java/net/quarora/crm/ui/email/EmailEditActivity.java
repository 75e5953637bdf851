/*
 * Edits and sends an email draft passed in through the intent. onCreate reads the draft, builds a
 * fixed list of field descriptions in addFieldModel and hands it to the form container. It then
 * fills the fields from the draft and, when the draft has a parent mail id, fetches that parent
 * mail to show it quoted and to append its header to the outgoing body. Sending goes through
 * submit, then a check request in validEmail that either completes the send itself or shows a
 * server tip and continues with submitData. Leaving through back or the left button goes through
 * checkAndSaveDraft, which can write the form back into the same draft object.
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

import com.google.gson.Gson;
import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;
import com.quarora.widgetlib.common.sweet.OnLoadingCallbackListener;
import com.quarora.widgetlib.common.sweet.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.data.dalex.EmailDraftDALEx;
import net.quarora.crm.data.dalex.UserDalex;
import net.quarora.crm.data.dalex.basedata.EntityEmailBoxDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.email.EmailAddEntity;
import net.quarora.crm.data.entity.email.EmailDetailEntity;
import net.quarora.crm.data.entity.email.EmailValidEntity;
import net.quarora.crm.data.model.email.Email;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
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

public class EmailEditActivity extends BasicSherlockActivity {

    /**
     * Intent extra key for the draft; onCreate reads it with getSerializableExtra and casts it, so
     * the extra must hold an EmailDraftDALEx.
     */
    public static final String TAG_DRAFT = "draft";
    /**
     * Used throughout without null checks, so the activity needs the draft extra to be present.
     */
    private EmailDraftDALEx draftDALEx;
    /**
     * Rebuilt by addFieldModel and handed to the container in refreshFieldLayout; its order is the
     * order passed to addLabel.
     */
    protected List<FieldDescriptModel> fieldDescripts = new ArrayList<FieldDescriptModel>();
    @BindView(R.id.customize_formadd_container)
    protected FormFieldContainer formFieldContainer;

    protected String entityId;
    /**
     * The three task fields are kept so that a new start can be skipped while one is running and
     * so that onDestroy can cancel them.
     */
    private SimpleDialogTask validtask;
    private SimpleDialogTask submittask;

    private SimpleDialogTask loadPemailTask;

    private Map<String, String> signaturemap = new HashMap<>();

    /**
     * Set only when the parent mail loads successfully; until then it is null, and handleParams
     * substitutes an empty string.
     */
    private String headcontent;
    /**
     * HTML quote header with five %s slots, filled in this order: sender, time, recipients, CC,
     * subject.
     */
    private static final String HeadFormat = "<div style=\"background-color:rgb(242,242,242);\"><p>" +
            "-------------------<a style=\"font-size:12px\">原始邮件</a>-------------------<br/><span style=\"font-size:12px\"><strong>发件人</strong>: %s</span><br/><span style=\"font-size:12px\"><strong>发送时间</strong>: %s</span><br/><span style=\"font-size:12px\"><strong>收件人</strong>: %s</span><br/><span style=\"font-size:12px\"><strong>抄送</strong>: %s</span><br/><span style=\"font-size:12px\"><strong>主题</strong>: %s</span></p></div>";

    public static void startActivity(Context context, final EmailDraftDALEx draft) {
        Intent intent = new Intent(context, EmailEditActivity.class);
        intent.putExtra(TAG_DRAFT, draft);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The draft must be read before initView because the title comes from it, and
        // refreshFieldLayout needs the container that initView binds.
        draftDALEx = (EmailDraftDALEx) getIntent().getSerializableExtra(TAG_DRAFT);
        initView();
        refreshFieldLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any of the three tasks started here once the activity is gone.
        cancelTask(validtask, submittask, loadPemailTask);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // super is not called for back, so the default back handling is skipped; the activity
            // closes only through the finish calls in checkAndSaveDraft.
            case KeyEvent.KEYCODE_BACK:
                checkAndSaveDraft();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void initView() {
        setContentView(R.layout.activity_customize_formadd);
        // Must follow setContentView so that formFieldContainer can be found in the inflated
        // layout.
        ButterKnife.bind(this);
        getDefaultNavigation()
                .setTitle(draftDALEx.getTitle())
                .setRightButton(
                        getString(R.string.email_send),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submit();
                            }
                        });
        // The left navigation button behaves the same as the back key.
        getDefaultNavigation().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAndSaveDraft();
            }
        });
    }


    private void refreshFieldLayout() {
        // Must run before addLabel; it reads the parent mail id to decide which fields exist.
        addFieldModel();

        if (fieldDescripts != null) {
            // initData comes after addLabel because it looks fields up by name with getField.
            formFieldContainer.addLabel(EmailEditActivity.this, fieldDescripts, FormFieldLabelContainer.Mode.ADD);
            initData();
            // The parent mail is fetched only when the "parentcontent" field was added, which
            // happens under the same condition.
            if (!TextUtils.isEmpty(draftDALEx.getPmailid()))
                loadPemailDetail();
        }
    }

    private void initData() {
        // Field names must match those given in addFieldModel, and the casts rely on those fields
        // being created as these types.
        FormFieldContentSingleSelect fromAddressField = (FormFieldContentSingleSelect) formFieldContainer.getField("fromaddress");
        FormFieldContentFileAttach attachmentField = (FormFieldContentFileAttach) formFieldContainer.getField("AttachmentFile");

        // Recipient lists are stored in the draft as JSON array text; if one fails to parse, the
        // later ones in this block are skipped, for example a bad receivers string leaves CC and
        // BCC unset, while subject and body below are still filled.
        try {
            formFieldContainer.getField("ToAddress").setValue(new JSONArray(draftDALEx.getReceivers()));
            formFieldContainer.getField("CCAddress").setValue(new JSONArray(draftDALEx.getCopyers()));
            formFieldContainer.getField("BCCAddress").setValue(new JSONArray(draftDALEx.getBccers()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The attachment is restored as the original value, and checkAndSaveDraft reads it back
        // with getOriginalValue.
        attachmentField.setOriginalValue(draftDALEx.getAttachment());
        formFieldContainer.getField("subject").setValue(draftDALEx.getSubject());
        formFieldContainer.getField("bodycontent").setValue(draftDALEx.getContent());

        List<SingleOptionItem> itemList = new ArrayList<>();
        //有原邮件时只能使用草稿中的发件人，否则列出自己的邮箱
        if (!TextUtils.isEmpty(draftDALEx.getPmailid())) {
            // With a parent mail the only option is the draft's own sender, matching the read-only
            // sender field.
            itemList.add(new SingleOptionItem(draftDALEx.getSender(), draftDALEx.getSender()));
        } else {
            // Otherwise the options are the user's own mailboxes; a null or empty list leaves no
            // options.
            List<EntityEmailBoxDALEx> emailBoxDALExList = EntityEmailBoxDALEx.get().findMyBoxList();
            signaturemap.clear();
            if (emailBoxDALExList != null && emailBoxDALExList.size() != 0) {
                for (EntityEmailBoxDALEx emailBoxDALEx : emailBoxDALExList) {
                    itemList.add(new SingleOptionItem(emailBoxDALEx.getAccountid(), emailBoxDALEx.getAccountid()));
                }
            }
        }
        fromAddressField.setLimitOptions(itemList);
        fromAddressField.setValue(draftDALEx.getSender());
        fromAddressField.setOnOptionSelectedListener(new FormFieldContentSingleSelect.OnOptionSelectedListener() {
            @Override
            public boolean onSelected(SingleOptionItem item) {
                return false;
            }
        });
    }

    @Override
    protected List<String> validate() {
        // Combines the container's own message with one rule: at least one of To, CC or BCC must
        // be non-empty. For example, only BCC filled passes, and a fully valid form returns an
        // empty list.
        List<String> errorLabel = new ArrayList<>();
        String validate = formFieldContainer.validate();
        if (!TextUtils.isEmpty(validate)) {
            errorLabel.add(validate);
        }

        // These casts rely on the three recipient fields being created as email contact fields.
        FormFieldContentEmailContact toAddress = (FormFieldContentEmailContact) formFieldContainer.getField("ToAddress");
        FormFieldContentEmailContact ccAddress = (FormFieldContentEmailContact) formFieldContainer.getField("CCAddress");
        FormFieldContentEmailContact bccAddress = (FormFieldContentEmailContact) formFieldContainer.getField("BCCAddress");
        if (toAddress.isEmpty() && ccAddress.isEmpty() && bccAddress.isEmpty()) {
            errorLabel.add(getString(R.string.alert_infocannotallempty));
        }
        return errorLabel;
    }

    @Override
    protected boolean submit() {
        // Proceeds only when super.submit() returns true; it then returns true even while the
        // no-subject dialog is still waiting for an answer.
        if (super.submit()) {
            // An empty subject asks for confirmation first; confirming continues with validEmail,
            // cancelling only closes the dialog and leaves the form as it is.
            if (((FormFieldContentText) formFieldContainer.getField("subject")).isEmpty()) {
                SweetAlertDialog dialog = new SweetAlertDialog(EmailEditActivity.this, 3);
                dialog.setTitleText(getString(R.string.alert_sendwithnotheme));
                dialog.setConfirmText(getString(R.string.common_confirm));
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        validEmail();
                    }
                });
                dialog.setCancelText(getString(R.string.common_cancel));
                dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                });
                dialog.show();
            } else
                validEmail();
            return true;
        }
        return false;
    }

    /**
     * Builds a field descriptor that is always visible with xwstatus 1 and an empty view config;
     * isrequired, style and isreadonly go straight into the rule models. Every call here passes
     * isrequired 0, so the recipient requirement is enforced in validate instead.
     */
    public FieldDescriptModel addOneFieldModel(String fieldlabel,
                                               String fieldname, int controltype, int isrequired, int style, int isreadonly) {
        FieldDescriptModel fieldDescript = new FieldDescriptModel();
        fieldDescript.setFieldlabel(fieldlabel);
        fieldDescript.setFieldname(fieldname);
        fieldDescript.setControltype(controltype);
        fieldDescript.setXwstatus(1);

        ViewConfigModel viewconfig = new ViewConfigModel();

        ViewRuleModel viewrules = new ViewRuleModel();
        ValidRuleModel validrules = new ValidRuleModel();
        viewrules.setIsvisible(1);
        viewrules.setStyle(style);
        viewrules.setIsreadonly(isreadonly);

        validrules.setIsrequired(isrequired);

        fieldDescript.setViewconfig(viewconfig);
        fieldDescript.setValidrules(validrules);
        fieldDescript.setViewrules(viewrules);

        return fieldDescript;
    }

    /**
     * Builds a group descriptor with controltype 20 and no valid rules; "foldable" is set to 0
     * through the extra config map, and the group name's visibility follows the boolean.
     */
    public FieldDescriptModel addOneGroupModel(String groupname, String fieldname, boolean visible) {
        FieldDescriptModel fieldDescript = new FieldDescriptModel();
        fieldDescript.setFieldlabel(groupname);
        fieldDescript.setControltype(20);
        fieldDescript.setFieldname(fieldname);
        fieldDescript.setXwstatus(1);

        ViewRuleModel viewrules = new ViewRuleModel();
        viewrules.setIsvisible(1);
        Map<String, Object> otherviewconfig = new HashMap<>();
        otherviewconfig.put("foldable", 0);
        ViewConfigModel viewconfig = new ViewConfigModel(otherviewconfig);
        viewconfig.setGroupname_visible(visible ? 1 : 0);

        fieldDescript.setViewconfig(viewconfig);
        fieldDescript.setViewrules(viewrules);

        return fieldDescript;
    }

    /**
     * Clears first, so repeated calls do not duplicate fields. Field names also act as keys in
     * getAllFieldValue, as handleParams shows when it removes "parentcontent".
     */
    public void addFieldModel() {
        fieldDescripts.clear();
        fieldDescripts.add(addOneFieldModel(getString(R.string.email_addressee), "ToAddress", 997, 0, 1, 0));
        fieldDescripts.add(addOneFieldModel(getString(R.string.report_copyuser), "CCAddress", 997, 0, 1, 0));
        fieldDescripts.add(addOneFieldModel(getString(R.string.email_secretsender), "BCCAddress", 997, 0, 1, 0));
        //有原邮件时发件人只读
        if (!TextUtils.isEmpty(draftDALEx.getPmailid())) {
            fieldDescripts.add(addOneFieldModel(getString(R.string.email_sender), "fromaddress", 3, 0, 0, 1));

        } else {
            fieldDescripts.add(addOneFieldModel(getString(R.string.email_sender), "fromaddress", 3, 0, 0, 0));
        }
        // Group with its name hidden.
        fieldDescripts.add(addOneGroupModel("分组1", "group1", false));
        fieldDescripts.add(addOneFieldModel(getString(R.string.email_theme), "subject", 1, 0, 2, 0));
        fieldDescripts.add(addOneFieldModel(getString(R.string.email_attachment), "AttachmentFile", 996, 0, 0, 0));
        fieldDescripts.add(addOneFieldModel(getString(R.string.email_content), "bodycontent", 5, 0, 2, 0));
        // The quoted original content field exists only with a parent mail, and it is read-only.
        if (!TextUtils.isEmpty(draftDALEx.getPmailid())) {
            fieldDescripts.add(addOneFieldModel(getString(R.string.email_originalcontent), "parentcontent", 995, 0, 0, 1));
        }
    }

    /**
     * 前检验邮件内容*
     */
    private void validEmail() {
        // A second tap is ignored while the previous check is still running.
        if (validtask != null && validtask.getStatus() == AsyncTask.Status.RUNNING)
            return;
        validtask = new SimpleDialogTask(EmailEditActivity.this) {

            // Holds the parsed response; onResult reads its data.flag and data.tipmsg.
            EmailValidEntity entity = new EmailValidEntity();

            @Override
            public Object onAsync() {

                // Uploads each upload-capable field before the request; the first failure aborts
                // with a message that is not TAG_SUCCESS, so onResult shows it as a toast.
                Map<String, IFormFieldUpload> allPicField = formFieldContainer.getAllPicField();
                if (allPicField.size() != 0) {
                    Set<String> fieldnames = allPicField.keySet();
                    for (String name : fieldnames) {
                        IFormFieldUpload fieldContent = allPicField.get(name);
                        if (!fieldContent.upLoad()) {
                            return getString(R.string.alert_uploadpicturefailed);
                        }
                    }
                }
                // The request's string result is compared with TAG_SUCCESS in onResult.
                return entity.request(handleParams());
            }

            @Override
            public void onResult(Object object) {
                String msg = (String) object;
                if (BaseResponseEntity.TAG_SUCCESS.equals(msg))//成功
                {
                    // flag 0 shows the server tip and then calls submitData from the loading
                    // callback; any other flag is treated as already sent.
                    if (entity.data.flag == 0)//显示服务器返回的提示后再提交
                    {
                        setLoadingCallback(new OnLoadingCallbackListener(entity.data.tipmsg) {
                            @Override
                            public void onCallback() {
                                submitData();
                            }
                        });
                    } else {
                        //发送成功，刷新邮件列表并删除草稿
                        sendBroadcast(new Intent(BroadcastConstants.REFRESH_EMAIL_LIST));
                        // The sent draft is deleted by its id, and both lists are told to refresh.
                        EmailDraftDALEx.get().deleteById(draftDALEx.getDraftId());
                        sendBroadcast(new Intent(BroadcastConstants.REFRESH_EMAIL_DRAFT_LIST));

                        setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                            @Override
                            public void onCallback() {
                                finish();
                            }
                        });
                    }
                } else
                    onToastErrorMsg(TextUtils.isEmpty(msg) ? getString(R.string.alert_checkoutmailwhitelistfailed) : msg);

            }
        };
        validtask.startTask(getString(R.string.alert_pleasewait));
    }


    private void submitData() {

        // Skips starting again while a previous submit task is running.
        if (checkTaskIsRunning(submittask))
            return;

        submittask = new SimpleDialogTask(EmailEditActivity.this) {

            @Override
            public Object onAsync() {
                // Uploads run again inside this task before the add request, and a failure returns
                // the same upload message.
                Map<String, IFormFieldUpload> allPicField = formFieldContainer.getAllPicField();
                if (allPicField.size() != 0) {
                    Set<String> fieldnames = allPicField.keySet();
                    for (String name : fieldnames) {
                        IFormFieldUpload fieldContent = allPicField.get(name);
                        if (!fieldContent.upLoad()) {
                            return getString(R.string.alert_uploadpicturefailed);
                        }
                    }
                }
                // The result string is compared with TAG_SUCCESS in onResult.
                return new EmailAddEntity().request(handleParams());
            }

            @Override
            public void onResult(Object object) {
                String msg = (String) object;
                // On success it refreshes the mail list, deletes the draft, refreshes the draft
                // list and then finishes after the success dialog.
                if (BaseResponseEntity.TAG_SUCCESS.equals(msg)) {
                    sendBroadcast(new Intent(BroadcastConstants.REFRESH_EMAIL_LIST));
                    EmailDraftDALEx.get().deleteById(draftDALEx.getDraftId());
                    sendBroadcast(new Intent(BroadcastConstants.REFRESH_EMAIL_DRAFT_LIST));
                    setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                        @Override
                        public void onCallback() {
                            finish();
                        }
                    });
                } else
                    onToastErrorMsg(msg);
            }
        };
        submittask.startTask(getString(R.string.alert_pleasewait));
    }

    private void loadPemailDetail(){
        if(checkTaskIsRunning(loadPemailTask))
            return;
        loadPemailTask = new SimpleDialogTask(EmailEditActivity.this){
            EmailDetailEntity entity = new EmailDetailEntity();

            @Override
            public Object onAsync() {
                // Requests the parent mail's detail by the draft's parent mail id.
                return entity.request(draftDALEx.getPmailid());
            }

            @Override
            public void onResult(Object object) {
                String msg = (String) object;
                // handleResponse routes the result to onError, onSuccess or onTimeout.
                entity.handleResponse(msg, new BaseResponseEntity.OnResponseListener<EmailDetailEntity>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        onToastErrorMsg(errorMsg);
                    }

                    @Override
                    public void onSuccess(String responseBody, EmailDetailEntity response) {
                        try{
                            // The raw body is parsed again so that data.maildetail can be mapped
                            // onto Email with Gson.
                            JSONObject data = new JSONObject(responseBody).getJSONObject("data");
                            JSONObject mailObj = data.getJSONObject("maildetail");
                            Email email = new Gson().fromJson(mailObj.toString(), Email.class);
                            // Each address is formatted as the display name followed by the
                            // address in angle brackets.
                            String sender = email.getSender().getDisplayname() + "<" + email.getSender().getAddress() + ">";

                            List<String> receivers = new ArrayList<>();
                            // A null receiver or CC list gives an empty list, which joins to an
                            // empty string.
                            if(email.getReceivers() != null)
                                for (Email.MailAccount account : email.getReceivers()) {
                                    receivers.add(account.getDisplayname() + "<" + account.getAddress() + ">");
                                }

                            List<String> copyers = new ArrayList<>();
                            if(email.getCcers() != null)
                                for (Email.MailAccount account : email.getCcers()) {
                                    copyers.add(account.getDisplayname() + "<" + account.getAddress() + ">");
                                }

                            String receivetime = email.getReceivedtime();
                            String sendtime = email.getSenttime();
                            // "0001-01-01 00:00:00" is treated as unset: both unset gives an empty
                            // time, only the received time unset falls back to the sent time, and
                            // otherwise the received time is kept.
                            if("0001-01-01 00:00:00".equals(receivetime) && "0001-01-01 00:00:00".equals(sendtime))
                                receivetime = "";
                            else if("0001-01-01 00:00:00".equals(receivetime)){
                                receivetime = sendtime;
                            }
                            // Lists are joined with "; ", and a null or empty title becomes an
                            // empty string.
                            headcontent = String.format(HeadFormat, sender, receivetime, TextUtils.join("; ", receivers),
                                    TextUtils.join("; ", copyers), TextUtils.isEmpty(email.getTitle()) ? "" : email.getTitle()) ;
                            // The form shows the header plus the original body, but only the
                            // header is kept in headcontent for sending.
                            formFieldContainer.getField("parentcontent")
                                    .setValue(headcontent + (TextUtils.isEmpty(email.getMailbody()) ? "" : email.getMailbody()));

                        }catch (JSONException e){
                            e.printStackTrace();
                            // A malformed response leaves the quoted field unset and shows a
                            // failure toast.
                            onToastErrorMsg(getString(R.string.alert_getoriginalmailcontentfailed));
                        }
                    }

                    @Override
                    public void onTimeout() {
                        onToastErrorMsg(getString(R.string.alert_linktimeout));
                    }
                });
            }
        };
        loadPemailTask.startTask(getString(R.string.alert_pleasewait));
    }

    private void checkAndSaveDraft() {
        // A form that is entirely empty closes without asking.
        if (formFieldContainer.validateAllEmpty()) {
            finish();
        } else {
            SweetAlertDialog dialog = new SweetAlertDialog(EmailEditActivity.this, 3);
            dialog.setTitleText("内容已被修改，是否要将此邮件存为草稿?");
            dialog.setConfirmText("是");
            dialog.setCancelText("否");
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.cancel();
                    //保存当前界面的输入内容
                    draftDALEx.setSubject(formFieldContainer.getField("subject").getValue().toString());
                    draftDALEx.setContent(formFieldContainer.getField("bodycontent").getValue().toString());
                    draftDALEx.setReceivers(formFieldContainer.getField("ToAddress").getValue().toString());
                    draftDALEx.setCopyers(formFieldContainer.getField("CCAddress").getValue().toString());
                    draftDALEx.setBccers(formFieldContainer.getField("BCCAddress").getValue().toString());
                    draftDALEx.setSender(formFieldContainer.getField("fromaddress").getValue().toString());
                    FormFieldContentFileAttach attachField = (FormFieldContentFileAttach) formFieldContainer.getField("AttachmentFile");
                    draftDALEx.setAttachment(attachField.getOriginalValue());
                    // The update time is refreshed before saveOrUpdate writes the same draft
                    // object back.
                    draftDALEx.setUpdatetime(CoreTimeUtils.getNowTime());
                    draftDALEx.saveOrUpdate();
                    sendBroadcast(new Intent(BroadcastConstants.REFRESH_EMAIL_DRAFT_LIST));
                    Toast.makeText(EmailEditActivity.this, getString(R.string.common_success), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // Choosing no discards the edits and closes.
                    sweetAlertDialog.cancel();
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds the send request from all field values. With a parent mail it drops the display-only
     * "parentcontent", adds "pmailid" and appends the quote header to the body.
     */
    private Map<String, Object> handleParams() {
        Map<String, Object> allFieldValue = formFieldContainer.getAllFieldValue();
        if (!TextUtils.isEmpty(draftDALEx.getPmailid()))
        {
            allFieldValue.remove("parentcontent");
            allFieldValue.put("pmailid", draftDALEx.getPmailid());
        }
        // The sender's display name comes from the user record of the last original account.
        allFieldValue.put("fromname", UserDalex.get().getUserByUserId(CrmAppContext.getInstance().getLastOriginalAccount()).getUsername());
        // Newlines become <br/>; for example, "Hi\nThanks" becomes "Hi<br/>Thanks", and with a
        // parent mail this is followed by "<br/>" and the header.
        String body = (String) allFieldValue.get("bodycontent");
        if (TextUtils.isEmpty(draftDALEx.getPmailid()))
            allFieldValue.put("bodycontent", body.replace("\n", "<br/>"));
        else
            allFieldValue.put("bodycontent", body.replace("\n", "<br/>") + "<br/>" + (headcontent == null ? "" : headcontent));
        return allFieldValue;
    }
}
