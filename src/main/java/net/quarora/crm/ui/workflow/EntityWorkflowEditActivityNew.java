/*
 * Edits a workflow record's form and hands the values back to the activity that started it,
 * sending no field values itself. onCreate reads ids, a global script and earlier field values
 * from the intent; refreshFieldLayout loads field descriptions on the main thread, lays out EDIT
 * labels and fetches the record on a dialog task. Values land in a fixed order: record values,
 * then the global script, then reAllFields, so the last ones win. Submit uploads picture fields
 * and returns case data JSON and all field values as the result. onActivityResult routes a picked
 * file to attachment fields.
 */
package net.quarora.crm.ui.workflow;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDetailEntity;
import net.quarora.crm.receiver.WorkflowObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.fileUtil.CommonUtils;
import net.quarora.crm.util.fileUtil.ProviderUtils;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.IFormFieldRunJsListener;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentEntityAttach;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class EntityWorkflowEditActivityNew extends BasicSherlockActivity {

    /**
     * Extra keys; TAG_CASEDATA and TAG_ALLFIELDS name both inputs read in onCreate and outputs put
     * into the result intent in updateEntityDetail.
     */
    public static final String TAG_TITLE = "title";
    public static final String TAG_ENTITY_ID = "entityId";
    public static final String TAG_FORM_ID = "formId";
    public static final String TAG_RECID = "recId";
    public static final String TAG_GLOBALJS = "globaljs";
    public static final String TAG_CASEDATA = "casedata";
    public static final String TAG_ALLFIELDS = "allfields";

    @BindView(R.id.customize_formadd_container)
    protected FormFieldContainer formFieldContainer;
    protected List<FieldDescriptModel> fieldDescripts;
    protected String entityId;
    protected String relEntityId;
    protected String typeId;
    protected String caseData;
    private String recId;
    private SimpleDialogTask detailtask;
    /**
     * Script run after the record values are set, only when non-empty.
     */
    protected String globaljs;
    /**
     * Field values applied last, overriding what the record and the script set; skipped when null
     * or empty.
     */
    protected Map<String, Object> reAllFields;

    private SimpleDialogTask updatetask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entityId = getIntent().getStringExtra(TAG_ENTITY_ID);
        typeId = getIntent().getStringExtra(TAG_FORM_ID);
        recId = getIntent().getStringExtra(TAG_RECID);
        caseData = getIntent().getStringExtra(TAG_CASEDATA);
        globaljs = getIntent().getStringExtra(TAG_GLOBALJS);
        // Unchecked cast of a Serializable extra; the map this screen returns under the same key
        // is a HashMap of String values, which fits this type by erasure.
        reAllFields = (Map<String, Object>) getIntent().getSerializableExtra(TAG_ALLFIELDS);
        // initView binds formFieldContainer, which refreshFieldLayout uses at once.
        initView();
        refreshFieldLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only running tasks are cancelled; no field task exists here because the field query runs
        // synchronously.
        if(detailtask != null && detailtask.getStatus() == AsyncTask.Status.RUNNING){
            detailtask.cancel(true);
        }
        if(updatetask != null && updatetask.getStatus() == AsyncTask.Status.RUNNING){
            updatetask.cancel(true);
        }
    }

    protected void initView(){
        setContentView(R.layout.activity_customize_formadd);
        ButterKnife.bind(this);
        getDefaultNavigation().setTitle(getIntent().getStringExtra(TAG_TITLE))
                .setRightButton(getString(R.string.common_submit), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submit();
                    }
                });
    }

    @SuppressLint("StaticFieldLeak")
    protected void refreshFieldLayout(){
        // Runs on the main thread, unlike the background query in EntityWorkflowEditActivity; a
        // null result leaves the screen empty and makes no detail request.
        fieldDescripts = EntityFieldDALEx.get().queryEntityFieldModelById(entityId, typeId, 0);

        if(fieldDescripts != null){
            // Labels are laid out in EDIT mode before any values arrive.
            formFieldContainer.addLabel(EntityWorkflowEditActivityNew.this, fieldDescripts, FormFieldLabelContainer.Mode.EDIT);
            // When a detail request is already running, this call only repeats the layout step.
            if(detailtask != null && detailtask.getStatus() == AsyncTask.Status.RUNNING){
                return;
            }
            detailtask = new SimpleDialogTask(this) {
                private CustomizeDynamicDetailEntity entity = new CustomizeDynamicDetailEntity();
                @Override
                public Object onAsync() {
                    return entity.request(entityId, recId, 0);
                }

                @Override
                public void onResult(Object o) {
                    // Success with a bean clears the form, loads global script data, then sets
                    // values; the listener's success callback continues the chain.
                    if(((String)o).equals(BaseResponseEntity.TAG_SUCCESS)){
                        if(entity.dynamicEntityBean != null){
                            formFieldContainer.clearValue();
                            formFieldContainer.initGlobalJSDataByEntityid(entityId);
                            formFieldContainer.setFieldValue(entity.dynamicEntityBean.getBeanMap(), new IFormFieldRunJsListener() {
                                @Override
                                public void success() {
                                    // Both branches end by overlaying reAllFields, so with or
                                    // without a global script the earlier values go on after
                                    // everything else.
                                    if(!TextUtils.isEmpty(globaljs)){
                                        formFieldContainer.runGlobalJS(globaljs, new IFormFieldRunJsListener() {
                                            @Override
                                            public void success() {
                                                if(reAllFields != null && !reAllFields.isEmpty()){
                                                    formFieldContainer.reSetFieldValue(reAllFields);
                                                }
                                            }
                                        });
                                    }else{
                                        if(reAllFields != null && !reAllFields.isEmpty()){
                                            formFieldContainer.reSetFieldValue(reAllFields);
                                        }
                                    }
                                }
                            });
                        }
                        // Runs once setFieldValue has been called, and also when no bean came
                        // back.
                        refreshView();
                    }else{
                        // On a failed request the earlier values are still put onto the empty
                        // labelled form.
                        if(reAllFields != null && !reAllFields.isEmpty()){
                            formFieldContainer.reSetFieldValue(reAllFields);
                        }
                    }
                }
            };
            detailtask.startTask(getString(R.string.alert_pleasewait));
        }
    }

    /**
     * Writes relEntityId, when set, into each field whose control type is 30; fieldDescripts is
     * non-null on its only call path.
     */
    private void refreshView(){
        for(FieldDescriptModel model: fieldDescripts){
            if(model.getControltype() == 30 && relEntityId != null){
                String key = model.getFieldname();
                formFieldContainer.setFieldValue(key, relEntityId);
            }
        }
    }

    @Override
    protected List<String> validate() {
        List<String> errorList = new ArrayList<>();
        String error = formFieldContainer.validate();
        if(!TextUtils.isEmpty(error)){
            errorList.add(error);
        }
        return errorList;
    }

    @Override
    protected boolean submit() {
        if(super.submit()){
            updateEntityDetail();
            return true;
        }
        return false;
    }

    @SuppressLint("StaticFieldLeak")
    private void updateEntityDetail(){
        // Taps are ignored while uploads are still in progress.
        if (updatetask != null && updatetask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        updatetask = new SimpleDialogTask(this) {

            @Override
            public Object onAsync() {
                Map<String, IFormFieldUpload> mapfield = formFieldContainer.getAllPicField();
                // Uploads stop at the first failing picture field and return the failure text,
                // which onResult toasts.
                if (mapfield.size() != 0) {
                    for (String key : mapfield.keySet()) {
                        IFormFieldUpload field = mapfield.get(key);
                        if (!field.upLoad()) {
                            return getString(R.string.alert_uploadpicturefailed);
                        }
                    }
                }
                // Success here only means every picture upload passed; field values are not sent
                // by this task.
                return BaseResponseEntity.TAG_SUCCESS;
            }

            @Override
            public void onResult(Object result) {
                String code = (String) result;
                if (BaseResponseEntity.TAG_SUCCESS.equals(code)) {
                    // Observers are told at once, but the result and finish wait for the success
                    // dialog's dismiss callback.
                    WorkflowObserver.notifyInfo(EntityWorkflowEditActivityNew.this);
                    setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                        @Override
                        public void onCallback() {
                            Intent data = new Intent();
                            // The JSON built by setCaseData is passed as a string under
                            // TAG_CASEDATA.
                            data.putExtra(TAG_CASEDATA, setCaseData(entityId, formFieldContainer.getAllFieldValue()).toString());
                            Map<String, String> allFields = new HashMap<>();
                            // Values are copied with toString into a HashMap, which is
                            // Serializable, so the whole map fits in one extra.
                            for(String key : formFieldContainer.getAllFieldValue().keySet()){
                                allFields.put(key, formFieldContainer.getAllFieldValue().get(key).toString());
                            }
                            data.putExtra(TAG_ALLFIELDS, (Serializable) allFields);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    });
                } else {
                    onToastErrorMsg(code);
                }
            }
        };
        updatetask.startTask(getString(R.string.alert_pleasewait));
    }

    /**
     * Wraps all field values in a single entity object. Example: entityid "e1" with values
     * {name=A, amount=5} gives
     * {"data":[{"entityid":"e1","isallowupdate":1,"fields":{"name":"A","amount":"5"}}]}. Each
     * value becomes a string by concatenation, so a null value becomes "null".
     */
    private JSONObject setCaseData(String entityid, Map<String, Object> allFieldValue){
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject entity = new JSONObject();
        JSONObject fields = new JSONObject();
        for(String key : allFieldValue.keySet()){
            try {
                fields.put(key, allFieldValue.get(key)+"");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            entity.put("entityid", entityid);
            entity.put("isallowupdate", 1);
            entity.put("fields", fields);
            jsonArray.put(entity);
            jsonObject.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen file goes to every attachment field whose model
        // position equals requestCode.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The picked uri is resolved to a path by getFileName once for each matching field.
            Uri uri = data.getData();
            List<IFormField> list = formFieldContainer.getAllField();
            for (IFormField item : list) {
                if (item instanceof FormFieldContentEntityAttach) {
                    FormFieldContentEntityAttach attach = (FormFieldContentEntityAttach) item;
                    FieldDescriptModel model = attach.getModel();
                    if (requestCode == model.getPosition()) {
                        attach.SetFilePath(getFileName(uri));
                    }
                }
            }
        }
    }

    private String getFileName(Uri attachUri) {
        String filePath = attachUri.getPath();
        // The check looks for "content" anywhere in the uri text, not only in the scheme.
        if (String.valueOf(attachUri) != null && String.valueOf(attachUri).contains("content")) {
            boolean empty;
            try {
                filePath = CommonUtils.getFilePathFromContentUri(attachUri, getContentResolver());
                if (TextUtils.isEmpty(filePath)) {
                    filePath = CommonUtils.getRealPathFromUri(CrmAppContext.getContext(), attachUri);
                }
                empty = TextUtils.isEmpty(filePath);
            } catch (Exception ex) {
                ex.printStackTrace();
                empty = true;
            }
            // fall back to the FileProvider lookup when the other resolvers found nothing
            if (empty) {
                filePath = ProviderUtils.getFPUriToPath(this, attachUri);
            }
        }
        return filePath;
    }
}
