/*
 * Shows an editable form for starting a workflow case on an entity record and submits it. onCreate
 * reads the intent extras into fields. It then builds the form from the field descriptors for
 * entityId and typeId. The form is filled either from a passed DynamicEntityBean or from a
 * background record request, and relRecid is then copied into every control-type-30 field. The
 * next-step button calls submit, which uploads the picture fields and posts the case through
 * WorkflowService on a dialog task. A successful response opens the next-node screen with the new
 * case id, closes any cached type-list activity, notifies workflow observers and finishes this
 * activity.
 */
package net.quarora.crm.ui.workflow;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDetailEntity;
import net.quarora.crm.data.entity.workflow.WorkflowAddCaseEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.data.service.WorkflowService;
import net.quarora.crm.receiver.WorkflowObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

public class EntityWorkflowAddInfoActivity extends BasicSherlockActivity {
    /**
     * Intent extra keys. All but TAG_TITLE are read in handleIntent and TAG_TITLE in initView.
     * TAG_ENTITY carries a serializable DynamicEntityBean rather than a String.
     */
    public static final String TAG_TITLE = "title";
    public static final String TAG_ENTITY_ID = "entityId";
    public static final String TAG_RELENTITY_ID = "relEntityId";
    public static final String TAG_ENTITY = "entity";
    public static final String TAG_FLOWID = "flowid";
    public static final String TAG_RELRECID = "relRecid";
    public static final String TAG_FORM_ID = "formId";
    public static final String TAG_RECID = "recid";
    /**
     * Values copied from the intent; typeId comes from the TAG_FORM_ID extra and selects which
     * field layout is queried. Each one is null when its extra is absent.
     */
    protected String title, entityId, relEntityId, flowid,relRecid,typeId,recid;

    @BindView(R.id.customize_formadd_container)
    protected FormFieldContainer formFieldContainer;

    /**
     * Field descriptors for the current form; when the query returns null, no fields are built and
     * no record is loaded.
     */
    protected List<FieldDescriptModel> fieldDescripts;

    /**
     * Kept so that a second load or submit is ignored while the previous task is still RUNNING.
     */
    private SimpleDialogTask loadDataTask, submitTask;

    /**
     * Prefilled record values from the intent; when present, the form is filled without any
     * network request.
     */
    private DynamicEntityBean bean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent must run before refreshFieldLayout, which needs entityId, typeId, recid and
        // bean. initView must also run first, because it binds formFieldContainer, which
        // refreshFieldLayout writes into.
        handleIntent();
        initView();
        refreshFieldLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void handleIntent() {
        entityId = getIntent().getStringExtra(TAG_ENTITY_ID);
        relEntityId = getIntent().getStringExtra(TAG_RELENTITY_ID);
        typeId = getIntent().getStringExtra(TAG_FORM_ID);
        flowid = getIntent().getStringExtra(TAG_FLOWID);
        relRecid = getIntent().getStringExtra(TAG_RELRECID);
        recid = getIntent().getStringExtra(TAG_RECID);
        bean = (DynamicEntityBean) getIntent().getSerializableExtra(TAG_ENTITY);
    }

    private void initView() {
        // The layout must be set before ButterKnife.bind, otherwise formFieldContainer cannot be
        // found.
        setContentView(R.layout.activity_customize_formadd);
        ButterKnife.bind(this);

        title = getIntent().getStringExtra(TAG_TITLE);
        // The right-hand next-step button is the only trigger for submit.
        getDefaultNavigation().setTitle(title).setRightButton(getString(R.string.common_nextstep), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void refreshFieldLayout() {
        // Fetches field descriptors for entityId and typeId; the third argument 1 is passed as is.
        fieldDescripts = EntityFieldDALEx.get().queryEntityFieldModelById(entityId, typeId, 1);
        if(fieldDescripts != null) {
            // Labels are added in EDIT mode before any values are set, so that setFieldValue has
            // fields to write into.
            formFieldContainer.addLabel(this, fieldDescripts, FormFieldLabelContainer.Mode.EDIT);
            if(bean!=null){
                // refreshView runs right after this, so relRecid overwrites whatever the bean held
                // for control-type-30 fields.
                formFieldContainer.setFieldValue(bean.getBeanMap());
                refreshView();
            }else {
                // A load that is still running is not started a second time.
                if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) return;
                loadDataTask = new SimpleDialogTask(EntityWorkflowAddInfoActivity.this) {

                    private CustomizeDynamicDetailEntity entity = new CustomizeDynamicDetailEntity();

                    @Override
                    public Object onAsync() {
                        // Runs off the UI thread and returns the status String; the parsed record
                        // is left in entity.dynamicEntityBean.
                        return entity.request(entityId, recid);
                    }

                    @Override
                    public void onResult(Object result) {
                        // Only a TAG_SUCCESS result fills the form; any other result leaves the
                        // fields empty without a message.
                        if (BaseResponseEntity.TAG_SUCCESS.equals((String) result)) {
                            if (entity.dynamicEntityBean != null) {
                                // Clearing first keeps fields that are missing from the fetched
                                // map from holding old content.
                                formFieldContainer.clearValue();
                                formFieldContainer.setFieldValue(entity.dynamicEntityBean.getBeanMap());
                            }
                            // Runs even when no record came back, so control-type-30 fields still
                            // get relRecid. Calling it after setFieldValue keeps relRecid from
                            // being overwritten by loaded values.
                            refreshView();
                        }
                    }

                };
                loadDataTask.startTask(getString(R.string.alert_pleasewait));
            }
        }
    }

    private void refreshView() {
        // fieldDescripts is non-null here, because both callers run only inside the non-null
        // branch of refreshFieldLayout.
        for(FieldDescriptModel fieldDescript : fieldDescripts){
            int controlType = fieldDescript.getControltype();
            // fields of control type 30 take the related record id
            if(controlType == 30){
                String relfieldname = fieldDescript.getFieldname();
                formFieldContainer.setFieldValue(relfieldname, relRecid);
            }
        }
    }

    @Override
    protected List<String> validate() {
        // The list is empty when the container reports null or empty text, and otherwise holds
        // that single message.
        List<String> list = new ArrayList<String>();

        String validateString = formFieldContainer.validate();
        if (!TextUtils.isEmpty(validateString)) {
            list.add(validateString);
        }

        return list;
    }

    @Override
    protected boolean submit() {
        // Work starts only when the base submit returns true. A submit task that is still running
        // also returns false, so repeated taps send one request.
        if (super.submit()) {
            if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING) {
                return false;
            }

            submitTask = new SimpleDialogTask(EntityWorkflowAddInfoActivity.this) {
                @Override
                public Object onAsync() {

                    //upload image
                    Map<String, IFormFieldUpload> allPicFile = formFieldContainer.getAllPicField();
                    // Uploads each picture field in key-set order and stops at the first failure.
                    // The failure text is returned, so later pictures are not uploaded and no case
                    // is posted.
                    if (allPicFile.size() != 0) {
                        Set<String> keys = allPicFile.keySet();
                        for (String key : keys) {
                            IFormFieldUpload upload = allPicFile.get(key);
                            if (!upload.upLoad()) {
                                return getString(R.string.alert_uploadpicturefailed);
                            }
                        }
                    }

                    Map<String,Object> result = new HashMap<>();
                    result.putAll(formFieldContainer.getAllFieldValue());
                    result.put("recid",recid);

                    // Posts the case with the identifiers and the current form values; the String
                    // it returns is parsed in onResult.
                    return WorkflowService.workflowAddCase(flowid, entityId, recid,relEntityId, relRecid,formFieldContainer.getAllFieldValue());
                }

                @Override
                public void onResult(Object result) {
                    String data = (String) result;
                    // onAsync returns either the upload-failure text or the raw service response,
                    // so comparing with that string separates the two before parsing.
                    if (getString(R.string.alert_uploadpicturefailed).equals(data)) {
                        onToastErrorMsg(data);
                        return;
                    }

                    WorkflowAddCaseEntity workflowAddCaseEntity = new WorkflowAddCaseEntity();
                    // Parses the response and reports through the listener below. Errors and
                    // timeouts only show a toast and leave the form open for another try.
                    workflowAddCaseEntity.handleResponse(data, new BaseResponseEntity.OnResponseListener<WorkflowAddCaseEntity>() {
                        @Override
                        public void onError(int i, String s) {
                            onToastErrorMsg(s);
                        }

                        @Override
                        public void onSuccess(String s, WorkflowAddCaseEntity workflowAddCaseEntity) {
                            // data holds the new case id, which the next-node screen continues
                            // with.
                            String caseId = workflowAddCaseEntity.data;
                            EntityWorkflowNextNodeActivity.startWorkflowNextNodeActivity(EntityWorkflowAddInfoActivity.this, caseId, title,entityId,typeId);

                            CrmObjectCache crmObjectCache = CrmObjectCache.getInstance();
                            // Looks up an open type-list activity by class name in the shared
                            // activity cache. It is removed from the cache before it finishes, so
                            // the cache does not keep a finished activity.
                            Activity typeListActivity = crmObjectCache.getActivityInTree(EntityWorkflowTypeListActivity.class.getName());
                            if (typeListActivity!=null) {
                                crmObjectCache.removeActivityInTree(typeListActivity.getClass().getName());
                                typeListActivity.finish();
                            }
                            // Observers are notified with this activity as the Context, before it
                            // finishes.
                            WorkflowObserver.notifyList(EntityWorkflowAddInfoActivity.this);
                            EntityWorkflowAddInfoActivity.this.finish();
                        }

                        @Override
                        public void onTimeout() {
                            onToastErrorMsg(getString(R.string.alert_requesttimeout));
                        }
                    });

                }
            };
            // Returns true once the task has started, before the request completes.
            submitTask.startTask(getString(R.string.alert_pleasewait));
            return true;

        } else {
            return false;
        }

    }

}
