/*
 * Shows a form for a new record of a workflow entity and submits it to start a workflow. onCreate
 * reads ids and an optional prefilled bean from the intent, then builds the form from locally
 * stored field descriptions for entityId and typeId. It prefills the form from the bean and writes
 * relrecid into each control type 30 field. The next-step button calls submit, which runs one
 * background task at a time: it uploads every picture field, then sends all field values. On
 * success it opens the next-node screen, closes the workflow type list if open, notifies observers
 * and finishes.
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
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.workflow.WorkflowEntityAddEntity;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.receiver.WorkflowObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

public class EntityWorkflowAddActivity extends BasicSherlockActivity {

    private String title;
    /**
     * These ids are read from intent extras, and any of them is null when its extra is absent;
     * relrecid is written into type 30 fields and also sent with the request.
     */
    protected String entityId, flowid, relEntityId, typeId, relrecid;
    protected List<FieldDescriptModel> fieldDescripts;
    private String entityname;

    /**
     * Holds the single submit task, so a second tap is ignored while it runs and onDestroy can
     * cancel it.
     */
    private SimpleDialogTask task;

    @BindView(R.id.customize_formadd_container)
    protected FormFieldContainer formFieldContainer;

    public static final String TAG_TITLE = "title";
    public static final String TAG_ENTITY_ID = "entityId";
    public static final String TAG_RELENTITY_ID = "relEntityId";
    public static final String TAG_FORM_ID = "formId";
    public static final String TAG_ENTITY = "entity";
    public static final String TAG_FLOWID = "flowid";
    public static final String TAG_RELRECID = "recid";
    /**
     * Optional record passed via TAG_ENTITY; its map prefills the form.
     */
    private DynamicEntityBean bean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entityId = getIntent().getStringExtra(TAG_ENTITY_ID);
        relEntityId = getIntent().getStringExtra(TAG_RELENTITY_ID);
        typeId = getIntent().getStringExtra(TAG_FORM_ID);
        flowid = getIntent().getStringExtra(TAG_FLOWID);
        relrecid = getIntent().getStringExtra(TAG_RELRECID);
        bean = (DynamicEntityBean) getIntent().getSerializableExtra(TAG_ENTITY);

        // entityname stays null when no local entity matches entityId.
        EntityDALEx dalex = EntityDALEx.get().findById(entityId);
        if (dalex != null) {
            entityname = dalex.getEntityname();
        }
        // initView must run first, because it inflates the layout and binds formFieldContainer,
        // which refreshFieldLayout uses.
        initView();
        refreshFieldLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a running task is cancelled; passing true also allows its worker thread to be
        // interrupted.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

    protected void initView() {
        setContentView(R.layout.activity_customize_formadd);
        ButterKnife.bind(this);

        // title is kept in a field because the success path passes it to the next-node screen.
        title = getIntent().getStringExtra(TAG_TITLE);
        getDefaultNavigation().setTitle(title).setRightButton(getString(R.string.common_nextstep), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    protected void refreshFieldLayout() {
        // When the query returns null, the form stays empty and neither the bean prefill nor the
        // relrecid fill happens.
        fieldDescripts = EntityFieldDALEx.get().queryEntityFieldModelById(entityId, typeId, 0);
        if (fieldDescripts != null) {
            formFieldContainer.addLabel(this, fieldDescripts, FormFieldLabelContainer.Mode.ADD);

            // Bean values are applied after the labels exist, and refreshView runs after them, so
            // relrecid overrides any bean value in type 30 fields.
            if (bean != null)
                formFieldContainer.setFieldValue(bean.getBeanMap());
            refreshView();
        }
    }

    protected void refreshView() {

        // control type 30: field that references the related record
        for (FieldDescriptModel model : fieldDescripts) {
            // Every matching field gets the same relrecid value.
            if (model.getControltype() == 30) {
                String fieldName = model.getFieldname();
                formFieldContainer.setFieldValue(fieldName, relrecid);
            }
        }

    }

    @Override
    protected List<String> validate() {
        List<String> result = new ArrayList<>();
        String error = formFieldContainer.validate();
        // An empty error string adds nothing, so an empty list means the form passed.
        if (!TextUtils.isEmpty(error)) result.add(error);
        return result;
    }

    @Override
    protected boolean submit() {
        // The base class decides whether submission may proceed; when it refuses, this override
        // returns false.
        if (super.submit()) {
            // While an earlier task is still running, the call returns false, so a double tap does
            // not send two requests.
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                return false;
            }
            task = new SimpleDialogTask(this) {
                // These fields carry state from onAsync to onResult; uploadFailed tells onResult
                // that data is an error message rather than response JSON.
                WorkflowEntityAddEntity entityAddEntity = new WorkflowEntityAddEntity();
                boolean uploadFailed = false;

                @Override
                public Object onAsync() {
                    Map<String, IFormFieldUpload> fileMap = formFieldContainer.getAllPicField();
                    // The first failed upload stops the loop and the request is never sent; with
                    // three picture fields where the second fails, the third is not uploaded.
                    if (fileMap.size() != 0) {
                        for (String key : fileMap.keySet()) {
                            IFormFieldUpload imgField = fileMap.get(key);
                            if (!imgField.upLoad()) {
                                uploadFailed = true;
                                return getString(R.string.alert_uploadpicturefailed);
                            }
                        }
                    }

                    // Field values are collected only after every upload has succeeded.
                    Map<String, Object> json = formFieldContainer.getAllFieldValue();
                    return entityAddEntity.requestJson(typeId, json, flowid, relEntityId, relrecid);
                }

                @Override
                public void onResult(Object data) {
                    if (uploadFailed) {
                        onToastErrorMsg((String) data);
                        return;
                    }
                    String json = (String) data;
                    // handleResponse parses the response JSON and reports the outcome through the
                    // listener below.
                    entityAddEntity.handleResponse(json, new BaseResponseEntity.OnResponseListener<WorkflowEntityAddEntity>() {
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            onToastErrorMsg(errorMsg);
                        }

                        @Override
                        public void onSuccess(String responseString, WorkflowEntityAddEntity response) {
                            // response.data holds the new record id that the next-node screen
                            // works with.
                            String beanId = response.data;
                            EntityWorkflowNextNodeActivity.startWorkflowNextNodeActivity(EntityWorkflowAddActivity.this, beanId, title, entityId, typeId);
                            CrmObjectCache cache = CrmObjectCache.getInstance();
                            // 去掉工作流审批list页面
                            Activity activity = cache.getActivityInTree(EntityWorkflowTypeListActivity.class.getName());
                            // The type list is removed from the cache before it is finished, so
                            // later lookups no longer find it.
                            if (activity != null) {
                                cache.removeActivityInTree(activity.getClass().getName());
                                activity.finish();
                            }
                            // Observers are told before this screen finishes, so their lists can
                            // refresh.
                            WorkflowObserver.notifyList(EntityWorkflowAddActivity.this);
                            EntityWorkflowAddActivity.this.finish();
                        }

                        @Override
                        public void onTimeout() {
                            onToastErrorMsg(getString(R.string.alert_requesttimeout));
                        }
                    });
                }
            };
            task.startTask(getString(R.string.alert_pleasewait));
            return true;
        }
        return false;
    }
}
