/*
 * Builds a compose-mail screen from form field descriptors, fills the sender choice from the
 * user's mailboxes, and sends the mail through two background requests. onCreate binds the view,
 * then refreshFieldLayout builds the descriptors in addFieldModel, hands them to
 * formFieldContainer and seeds the sender list. The send button runs submit, which, after
 * validation and an optional no-subject confirmation, starts validEmail. When that reply carries
 * flag 0, submitData performs the actual send. Both tasks upload picture fields first and build
 * their parameters with handleParams. Field names are the shared keys, so every getField lookup
 * here must match a name created in addFieldModel.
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
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class EmailAddActivity extends BasicSherlockActivity {
    /**
     * Starts this screen with a plain explicit intent that carries no extras.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, EmailAddActivity.class));
    }

    /**
     * Set by ButterKnife.bind in initView, so it stays null until initView has run.
     */
    @BindView(R.id.customize_formadd_container)
    protected FormFieldContainer formFieldContainer;
    /**
     * Cleared at the start of each addFieldModel call, so building the layout again does not
     * duplicate fields.
     */
    protected List<FieldDescriptModel> fieldDescripts = new ArrayList<>();

    protected String entityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come before refreshFieldLayout, because the container used there is bound
        // in initView.
        initView();
        refreshFieldLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both task fields are passed here, even when one was never started and is still null.
        cancelTask(validtask, submittask);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key goes to the draft check instead of super.onKeyDown. Leaving the
                // screen then depends on checkAndSaveDraft, which finishes the activity on either
                // dialog button and when nothing was entered.
                checkAndSaveDraft();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void initView() {
        setContentView(R.layout.activity_customize_formadd);
        ButterKnife.bind(this);
        getDefaultNavigation().setTitle(getString(R.string.email_newmail));
        // The right button sends the mail, while the left button below goes through the same draft
        // check as the back key.
        getDefaultNavigation().setRightButton(getString(R.string.email_send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        getDefaultNavigation().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSaveDraft();
            }
        });
    }

    private void refreshFieldLayout() {
        addFieldModel();
        if (fieldDescripts != null) {
            // Fields are added in ADD mode before initData runs, because initData looks up
            // "fromaddress" in the container and needs it to exist.
            formFieldContainer.addLabel(this, fieldDescripts, FormFieldLabelContainer.Mode.ADD);
            initData();
        }
    }

    private void initData() {
        // Each mailbox account id serves as both option key and label, and the first box becomes
        // the default sender. With boxes a and b, the options are a and b and the value is a.
        List<EntityEmailBoxDALEx> emailBoxExes = EntityEmailBoxDALEx.get().findMyBoxList();
        FormFieldContentSingleSelect selectfield = (FormFieldContentSingleSelect) formFieldContainer.getField("fromaddress");
        List<SingleOptionItem> items = new ArrayList<SingleOptionItem>();
        signaturemap.clear();
        // With no mailboxes, no options or value are set on the sender field here.
        if (emailBoxExes == null || emailBoxExes.size() == 0) {
            return;
        }
        for (EntityEmailBoxDALEx box : emailBoxExes) {
            items.add(new SingleOptionItem(box.getAccountid(), box.getAccountid()));
        }
        selectfield.setLimitOptions(items);
        selectfield.setValue(emailBoxExes.get(0).getAccountid());
        selectfield.setOnOptionSelectedListener(new FormFieldContentSingleSelect.OnOptionSelectedListener() {
            @Override
            public boolean onSelected(SingleOptionItem item) {
                return false;
            }
        });
    }

    @Override
    protected List<String> validate() {
        List<String> errorList = new ArrayList<String>();
        // Collects at most two messages: the container's own validation error, then one when all
        // three recipient fields are empty. A mail with only a BCC recipient passes this rule.
        String error = formFieldContainer.validate();
        if (!TextUtils.isEmpty(error))
            errorList.add(error);
        FormFieldContentEmailContact tofield = (FormFieldContentEmailContact) formFieldContainer.getField("ToAddress");
        FormFieldContentEmailContact copyfield = (FormFieldContentEmailContact) formFieldContainer.getField("CCAddress");
        FormFieldContentEmailContact secretfield = (FormFieldContentEmailContact) formFieldContainer.getField("BCCAddress");
        if (tofield.isEmpty() && copyfield.isEmpty() && secretfield.isEmpty()) {
            errorList.add(getString(R.string.alert_infocannotallempty));
        }
        return errorList;
    }

    @Override
    protected boolean submit() {
        // Sending starts only when super.submit() returns true. From then on this returns true,
        // even if the user later cancels the no-subject dialog.
        if (super.submit()) {
            FormFieldContentText subjectfield = (FormFieldContentText) formFieldContainer.getField("subject");
            if (subjectfield.isEmpty()) {
                // An empty subject asks for confirmation first. Confirming runs validEmail;
                // cancelling only closes the dialog, and nothing is sent.
                SweetAlertDialog dialog = new SweetAlertDialog(EmailAddActivity.this, 3);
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
            } else {
                validEmail();
            }
            return true;
        }
        return false;
    }

    /**
     * Builds one field descriptor. xsstatus becomes the required flag of its valid rule, hasline
     * becomes the view rule style, the field is always visible, and xwstatus is always 1. Every
     * call in addFieldModel passes 0 for xsstatus.
     */
    public FieldDescriptModel addOneFieldModel(String fieldlabel, String fieldname, int controltype, int xsstatus, int hasline) {
        FieldDescriptModel fieldDescriptModel = new FieldDescriptModel();
        fieldDescriptModel.setFieldlabel(fieldlabel);
        fieldDescriptModel.setFieldname(fieldname);
        fieldDescriptModel.setControltype(controltype);
        fieldDescriptModel.setXwstatus(1);

        // 创建viewconfig,validrules,viewrules
        ViewConfigModel viewConfigModel = new ViewConfigModel();
        ViewRuleModel viewRuleModel = new ViewRuleModel();
        ValidRuleModel validRuleModel = new ValidRuleModel();

        viewRuleModel.setIsvisible(1);
        viewRuleModel.setStyle(hasline);

        validRuleModel.setIsrequired(xsstatus);

        fieldDescriptModel.setViewconfig(viewConfigModel);
        fieldDescriptModel.setValidrules(validRuleModel);
        fieldDescriptModel.setViewrules(viewRuleModel);
        return fieldDescriptModel;
    }

    /**
     * Builds a group descriptor with control type 20 and a non-foldable view config. Its group
     * name is shown only when visiable is true, and unlike addOneFieldModel it sets no valid
     * rules.
     */
    public FieldDescriptModel addOneGroupModel(String fieldlabel, String fieldname, boolean visiable) {
        FieldDescriptModel fieldDescriptModel = new FieldDescriptModel();
        fieldDescriptModel.setFieldlabel(fieldlabel);
        fieldDescriptModel.setControltype(20);
        fieldDescriptModel.setFieldname(fieldname);
        fieldDescriptModel.setXwstatus(1);

        ViewRuleModel viewRuleModel = new ViewRuleModel();
        viewRuleModel.setIsvisible(1);

        // 设置viewconfig
        Map<String, Object> configmap = new HashMap<String, Object>();
        configmap.put("foldable", Integer.valueOf(0));
        ViewConfigModel viewConfigModel = new ViewConfigModel(configmap);
        viewConfigModel.setGroupname_visible(visiable ? 1 : 0);

        fieldDescriptModel.setViewconfig(viewConfigModel);
        fieldDescriptModel.setViewrules(viewRuleModel);
        return fieldDescriptModel;
    }

    public void addFieldModel() {
        fieldDescripts.clear();
        // 邮件全名称 key , 字段类型
        fieldDescripts.add(addOneFieldModel(getString(R.string.email_addressee), "ToAddress", 997, 0, 1));
        fieldDescripts.add(addOneFieldModel(getString(R.string.report_copyuser), "CCAddress", 997, 0, 1));
        fieldDescripts.add(addOneFieldModel(getString(R.string.email_secretsender), "BCCAddress", 997, 0, 1));
        // initData casts "fromaddress" to FormFieldContentSingleSelect. "subject", "bodycontent"
        // and "AttachmentFile" are read back by submit, handleParams and the draft save, so
        // renaming any of these names breaks those lookups.
        fieldDescripts.add(addOneFieldModel(getString(R.string.email_sender), "fromaddress", 3, 0, 0));
        fieldDescripts.add(addOneGroupModel("分组1", "group1", false));
        fieldDescripts.add(addOneFieldModel(getString(R.string.email_theme), "subject", 1, 0, 2));
        fieldDescripts.add(addOneFieldModel(getString(R.string.email_attachment), "AttachmentFile", 996, 0, 0));
        fieldDescripts.add(addOneFieldModel(getString(R.string.email_content), "bodycontent", 5, 0, 2));
    }

    /**
     * Kept so that a second send while validation runs is ignored, and so that onDestroy can
     * cancel it.
     */
    private SimpleDialogTask validtask;

    private Map<String, String> signaturemap = new HashMap<>();

    private void validEmail() {
        // Only a RUNNING task blocks a new one; a finished task is simply replaced.
        if (validtask != null && validtask.getStatus() == AsyncTask.Status.RUNNING)
            return;
        validtask = new SimpleDialogTask(this) {

            // Held in the task so that onResult can read entity.data after request has run in
            // onAsync.
            EmailValidEntity entity = new EmailValidEntity();

            @Override
            public Object onAsync() {
                //upload picture
                Map<String, IFormFieldUpload> picfields = formFieldContainer.getAllPicField();
                // Uploads every picture field before the request. The first failed upload stops
                // the loop and its message becomes the result, which onResult then shows because
                // it does not equal the success tag.
                if (picfields.size() != 0) {
                    for (String key : picfields.keySet()) {
                        boolean bupload = picfields.get(key).upLoad();
                        if (!bupload) {
                            return getString(R.string.alert_uploadpicturefailed);
                        }
                    }
                }
                // onResult casts this result to a String code.
                return entity.request(handleParams());
            }

            @Override
            public void onResult(Object result) {
                String code = (String) result;
                if (BaseResponseEntity.TAG_SUCCESS.equals(code)) {
                    // 发送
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
                    // An empty code is replaced by a fixed whitelist-check message; any other code
                    // is shown as it is.
                    onToastErrorMsg(TextUtils.isEmpty(code) ? getString(R.string.alert_checkoutmailwhitelistfailed) : code);
                }
            }
        };
        validtask.startTask(getString(R.string.alert_pleasewait));
    }

    /**
     * Guarded and cancelled in the same way as validtask.
     */
    private SimpleDialogTask submittask;

    private void submitData() {
        if (submittask != null && submittask.getStatus() == AsyncTask.Status.RUNNING)
            return;
        submittask = new SimpleDialogTask(this) {

            @Override
            public Object onAsync() {
                //upload picture
                Map<String, IFormFieldUpload> picfields = formFieldContainer.getAllPicField();
                if (picfields.size() != 0) {
                    for (String key : picfields.keySet()) {
                        boolean bupload = picfields.get(key).upLoad();
                        if (!bupload) {
                            return getString(R.string.alert_uploadpicturefailed);
                        }
                    }
                }
                // Runs the same upload loop as validEmail, then sends the add request with the
                // same handleParams output.
                EmailAddEntity addEntity = new EmailAddEntity();
                return addEntity.request(handleParams());
            }

            @Override
            public void onResult(Object result) {
                String code = (String) result;
                if (BaseResponseEntity.TAG_SUCCESS.equals(code)) {
                    sendBroadcast(new Intent(BroadcastConstants.REFRESH_EMAIL_LIST));
                    setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                        @Override
                        public void onCallback() {
                            finish();
                        }
                    });
                } else {
                    // Unlike validEmail, the code is shown as it is, even when it is empty.
                    onToastErrorMsg(code);
                }
            }
        };
        submittask.startTask(getString(R.string.alert_pleasewait));
    }

    private void checkAndSaveDraft() {
        // Only a form with some input opens the draft dialog; an untouched form finishes at once.
        if (!formFieldContainer.validateAllEmpty()) {
            SweetAlertDialog dialog = new SweetAlertDialog(EmailAddActivity.this, 3);
            dialog.setTitleText("内容已被修改，是否要将此邮件存为草稿?");
            dialog.setConfirmText("是");
            dialog.setCancelText("否");
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.cancel();
                    EmailDraftDALEx draftEx = new EmailDraftDALEx();
                    // Each confirmed save uses a new random id rather than one tied to this
                    // screen.
                    draftEx.setDraftId(UUID.randomUUID().toString());
                    // Values are stored through toString, so each of these fields must return a
                    // non-null value.
                    draftEx.setSubject(formFieldContainer.getField("subject").getValue().toString());
                    draftEx.setContent(formFieldContainer.getField("bodycontent").getValue().toString());
                    draftEx.setReceivers(formFieldContainer.getField("ToAddress").getValue().toString());
                    draftEx.setCopyers(formFieldContainer.getField("CCAddress").getValue().toString());
                    draftEx.setBccers(formFieldContainer.getField("BCCAddress").getValue().toString());
                    draftEx.setSender(formFieldContainer.getField("fromaddress").getValue().toString());
                    draftEx.setTitle(getString(R.string.email_newmail));
                    //attachments
                    FormFieldContentFileAttach attachfield = (FormFieldContentFileAttach) formFieldContainer.getField("AttachmentFile");
                    // Attachments are stored through getOriginalValue, whereas the other fields
                    // use getValue.
                    draftEx.setAttachment(attachfield.getOriginalValue());
                    draftEx.setUpdatetime(CoreTimeUtils.getNowTime());
                    draftEx.saveOrUpdate();
                    Toast.makeText(EmailAddActivity.this, getString(R.string.common_success), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.cancel();
                    finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    private Map<String, Object> handleParams() {
        Map<String, Object> allFieldValue = formFieldContainer.getAllFieldValue();
        // Adds fromname, the user name of the account returned by getLastOriginalAccount, to the
        // form values.
        allFieldValue.put("fromname", UserDalex.get().getUserByUserId(CrmAppContext.getInstance().getLastOriginalAccount()).getUsername());
        String content = (String) allFieldValue.get("bodycontent");
        // Line breaks become HTML breaks, so "a\nb" is sent as "a<br/>b". This requires
        // bodycontent to be a non-null String.
        content = content.replace("\n", "<br/>");
        allFieldValue.put("bodycontent", content);
        return allFieldValue;
    }
}
