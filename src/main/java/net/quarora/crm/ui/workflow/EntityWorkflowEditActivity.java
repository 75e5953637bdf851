/*
 * Edits a workflow record's form and then advances its audit case. onCreate reads record and case
 * identifiers from the intent, and refreshFieldLayout loads field descriptions on a background
 * task, lays out the form and fills it either from the passed bean or, without one, from a detail
 * request. Pressing the right navigation button calls submit, which runs updateEntityDetail when
 * the base class accepts. Picture fields upload, the edited values are sent, and an audit request
 * follows. Its parsed result decides between finishing and opening the next-node screen. Three
 * task fields block overlapping runs and are cancelled in onDestroy.
 */
package net.quarora.crm.ui.workflow;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.ResponseMessage;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDetailEntity;
import net.quarora.crm.data.entity.workflow.WorkflowAuditCaseItemEntity;
import net.quarora.crm.data.entity.workflow.WorkflowEntityEditEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.receiver.WorkflowObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

public class EntityWorkflowEditActivity extends BasicSherlockActivity {

    /**
     * Intent extra keys: startEntityWorkflowEditActivity writes each one, and onCreate or initView
     * reads it back under the same constant.
     */
    public static final String TAG_TITLE = "title";
    public static final String TAG_ENTITY_ID = "entityId";
    public static final String TAG_FORM_ID = "formId";
    public static final String TAG_RECID = "recId";
    public static final String TAG_CASEID = "caseid";
    public static final String TAG_NODENUM = "nodenum";
    public static final String TAG_ENTITY = "entity";

    @BindView(R.id.customize_formadd_container)
    protected FormFieldContainer formFieldContainer;
    /**
     * Assigned on the background thread of refreshFieldLayout's task and read afterwards on the
     * main thread by onPostExecute and refreshView; while null, no field views are built.
     */
    protected List<FieldDescriptModel> fieldDescripts;
    protected String entityId;
    protected String relEntityId;
    protected String flowid;
    protected String typeId;
    private String recId;
    protected String caseid;
    private int nodenum;
    /**
     * task, detailtask and updatetask are each checked for RUNNING before a new one is started,
     * and each is cancelled in onDestroy if still running.
     */
    private SimpleTask task;
    /**
     * Looked up from the local entity table in onCreate; stays null when entityId has no row, and
     * is only passed on to the next-node screen.
     */
    private String entityname;
    private SimpleTask detailtask;
    /**
     * When the caller passes a bean, its values fill the form directly and the detail request is
     * skipped.
     */
    private DynamicEntityBean bean;

    private SimpleDialogTask updatetask;

    /**
     * Packs every argument as an extra; bean travels as a Serializable extra, and nodenum is read
     * back with a default of 0 when absent.
     */
    public static void startEntityWorkflowEditActivity(Context context, String title, String recId, String typeId, String entityId, String caseid, int nodenum, DynamicEntityBean bean){
        Intent intent = new Intent(context, EntityWorkflowEditActivity.class);
        intent.putExtra(TAG_ENTITY_ID, entityId);
        intent.putExtra(TAG_FORM_ID, typeId);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_ENTITY, bean);
        intent.putExtra(TAG_RECID, recId);
        intent.putExtra(TAG_CASEID, caseid);
        intent.putExtra(TAG_NODENUM, nodenum);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entityId = getIntent().getStringExtra(TAG_ENTITY_ID);
        typeId = getIntent().getStringExtra(TAG_FORM_ID);
        recId = getIntent().getStringExtra(TAG_RECID);
        caseid = getIntent().getStringExtra(TAG_CASEID);
        nodenum = getIntent().getIntExtra(TAG_NODENUM, 0);
        bean = (DynamicEntityBean) getIntent().getSerializableExtra(TAG_ENTITY);
        // findById runs synchronously here on the main thread, before the layout exists.
        EntityDALEx entityDALEx = (EntityDALEx) EntityDALEx.get().findById(entityId);
        if(entityDALEx != null) entityname = entityDALEx.getEntityname();
        // initView must run first: it binds formFieldContainer, which the task started by
        // refreshFieldLayout uses in onPostExecute.
        initView();
        refreshFieldLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only tasks still running are cancelled; cancel(true) may interrupt the worker, and a
        // cancelled AsyncTask does not call onPostExecute, so a closed screen gets no late
        // updates.
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
            task.cancel(true);
        }
        if(detailtask != null && detailtask.getStatus() == AsyncTask.Status.RUNNING){
            detailtask.cancel(true);
        }
        if(updatetask != null && updatetask.getStatus() == AsyncTask.Status.RUNNING){
            updatetask.cancel(true);
        }
    }

    protected void initView(){
        // The layout must be set before ButterKnife.bind so the container id can be found.
        setContentView(R.layout.activity_customize_formadd);
        ButterKnife.bind(this);
        getDefaultNavigation().setTitle(getIntent().getStringExtra(TAG_TITLE))
                .setRightButton(getString(R.string.common_nextstep), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submit();
                    }
                });
    }

    protected void refreshFieldLayout(){
        // A second call while the field query is still running is ignored rather than starting a
        // parallel load.
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
            return;
        }
        task = new SimpleTask() {
            @Override
            protected Object doInBackground(String... params) {
                // Runs off the main thread and writes the shared field; the return value is
                // unused, so onPostExecute reads fieldDescripts instead.
                fieldDescripts = EntityFieldDALEx.get().queryEntityFieldModelById(entityId, typeId, 0);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // A null query result leaves the screen without fields and makes no detail
                // request.
                if(fieldDescripts != null){
                    // The entity's global script data and current entity info are set before
                    // addLabel builds the field views in ADD mode.
                    formFieldContainer.initGlobalJSDataByEntityid(entityId);
                    formFieldContainer.setCurrentEntityInfo(entityId, "",typeId);
                    formFieldContainer.addLabel(EntityWorkflowEditActivity.this, fieldDescripts, FormFieldLabelContainer.Mode.ADD);
                    if (bean != null) {
                        formFieldContainer.setFieldValue(bean.getBeanMap());
                        refreshView();
                    } else {
                        // If an earlier detail request is still running, this pass only lays out
                        // labels and leaves the values to that request.
                        if (detailtask != null && detailtask.getStatus() == AsyncTask.Status.RUNNING) {
                            return;
                        }
                        detailtask = new SimpleTask() {
                            private CustomizeDynamicDetailEntity entity = new CustomizeDynamicDetailEntity();

                            @Override
                            protected Object doInBackground(String... params) {
                                // The returned status string is compared with TAG_SUCCESS in
                                // onPostExecute; the loaded record is kept on
                                // entity.dynamicEntityBean.
                                return entity.request(entityId, recId);
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                // On any status other than TAG_SUCCESS the labelled form stays
                                // empty and refreshView is not called.
                                if (((String) o).equals(BaseResponseEntity.TAG_SUCCESS)) {
                                    if (entity.dynamicEntityBean != null) {
                                        // Clearing first means values from an earlier fill cannot
                                        // linger in fields missing from the new bean map.
                                        formFieldContainer.clearValue();
                                        formFieldContainer.setFieldValue(entity.dynamicEntityBean.getBeanMap());
                                    }
                                    // Runs on every successful response, even when no bean came
                                    // back.
                                    refreshView();
                                }
                            }
                        };
                        detailtask.startTask();
                    }
                }
            }
        };
        task.startTask();
    }

    /**
     * Writes relEntityId, when set, into every field whose control type is 30. fieldDescripts must be
     * non-null, which holds on both call paths.
     */
    protected void refreshView(){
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

    private void updateEntityDetail(){
        // Repeated taps while the save is in progress start nothing new.
        if(updatetask != null && updatetask.getStatus() == AsyncTask.Status.RUNNING){
            return;
        }
        updatetask = new SimpleDialogTask(this) {
            // responseMessage carries the outcome from onAsync to onResult; onResult ignores the
            // returned object and reads only this.
            private ResponseMessage responseMessage = new ResponseMessage();
            private WorkflowEntityEditEntity editentity = new WorkflowEntityEditEntity();
            private WorkflowAuditCaseItemEntity auditCaseItemEntity = new WorkflowAuditCaseItemEntity();
            @Override
            public Object onAsync() {
                Map<String, IFormFieldUpload> mapfield = formFieldContainer.getAllPicField();
                // Each picture field uploads in turn; the first failure records Code_Fail with the
                // upload-failed text and returns, so no edit request is sent and later fields are
                // not tried.
                if(mapfield.size() != 0){
                    for(String key : mapfield.keySet()){
                        IFormFieldUpload field = mapfield.get(key);
                        if(!field.upLoad()){
                            responseMessage.setError_code(ResponseMessage.Code_Fail);
                            responseMessage.setMsg(getString(R.string.alert_uploadpicturefailed));
                            return getString(R.string.alert_uploadpicturefailed);
                        }
                    }
                }
                // Sends every current field value for this record and form type; the returned
                // string is either TAG_SUCCESS or the error text later toasted.
                String result = editentity.request(typeId, recId, formFieldContainer.getAllFieldValue());
                if(BaseResponseEntity.TAG_SUCCESS.equals(result)){
                    responseMessage.setError_code(ResponseMessage.Code_Sucess);
                    // After a successful edit the audit request runs in the same background step;
                    // its raw JSON reply becomes the message and is parsed on the main thread in
                    // onResult.
                    responseMessage.setMsg(auditCaseItemEntity.requestJson(caseid, nodenum, "", 1, null));
                }else{
                    responseMessage.setError_code(ResponseMessage.Code_Fail);
                    responseMessage.setMsg(result);
                }
                // The return value is unused; the outcome travels in responseMessage.
                return "";
            }

            @Override
            public void onResult(Object o) {
                String msg = responseMessage.getMsg();
                // Code_Fail covers both an upload failure and a failed edit, and in each case msg
                // holds the text to toast.
                if(responseMessage.getError_code() == ResponseMessage.Code_Fail){
                    onToastErrorMsg(msg);
                }else{
                    auditCaseItemEntity.handleResponse(msg, new BaseResponseEntity.OnResponseListener<WorkflowAuditCaseItemEntity>() {
                        @Override
                        public void onError(int errorcode, String msg) {
                            onToastErrorMsg(msg);
                        }

                        @Override
                        public void onSuccess(String resp, WorkflowAuditCaseItemEntity workflowEditEntity) {
                            // A data value of "0" closes this screen after notifying observers;
                            // any other value, for example "1", first starts
                            // EntityWorkflowNextNodeActivity with the case and entity ids, then
                            // notifies and finishes.
                            if("0".equals(workflowEditEntity.data)){
                                WorkflowObserver.notifyInfo(EntityWorkflowEditActivity.this);
                                finish();
                            }else{
                                EntityWorkflowNextNodeActivity.startWorkflowNextNodeActivity(EntityWorkflowEditActivity.this, caseid, entityname, entityId, typeId);
                                WorkflowObserver.notifyInfo(EntityWorkflowEditActivity.this);
                                finish();
                            }
                        }

                        @Override
                        public void onTimeout() {
                            onToastErrorMsg(getString(R.string.alert_requesttimeout));
                        }
                    });
                }
            }
        };
        // The dialog shows the please-wait text while onAsync runs.
        updatetask.startTask(getString(R.string.alert_pleasewait));
    }
}
