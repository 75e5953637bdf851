/*
 * Shows the editable form for a new workflow case and hands the filled form on to a separate case
 * screen instead of posting it here. startActivity puts the ids, form id and title into the
 * intent, and onCreate reads them back. The form is built from the field descriptors for entityId
 * and typeId, and the record is loaded by entityId and recid on a dialog task; relRecid is then
 * copied into control-type-30 fields. submit uploads picture fields in the background, then on the
 * UI thread packs the ids and all field values into a JSON case model for
 * EntityWorkflowAddCaseActivity. This activity finishes only when that screen reports
 * submitsuccess.
 */
package net.quarora.crm.ui.workflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.OnActivityResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.dalex.basedata.EntityWorkflowDALEx;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDetailEntity;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

import org.json.JSONException;
import org.json.JSONObject;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * 实体工作流新建界面
 */
public class EntityWorkflowAddInfoActivityNew extends BasicSherlockActivity {
    /**
     * Intent extra keys written by startActivity and read back in onCreate and initView; callers
     * that build the intent themselves must use the same keys.
     */
    public static final String TAG_TITLE = "title";
    public static final String TAG_ENTITY_ID = "entityId";
    public static final String TAG_RELENTITY_ID = "relEntityId";
    public static final String TAG_FLOWID = "flowid";
    public static final String TAG_RELRECID = "relRecid";
    public static final String TAG_FORM_ID = "formId";
    public static final String TAG_RECID = "recid";
    @BindView(R.id.customize_formadd_container)
    protected FormFieldContainer formFieldContainer;
    /**
     * Copied once from the intent in onCreate; typeId comes from the TAG_FORM_ID extra.
     */
    private String title, entityId, relEntityId, flowid, relRecid, typeId, recid;
    private List<FieldDescriptModel> fieldDescripts;
    /**
     * Held so that a second load or submit is ignored while the previous one is still RUNNING.
     */
    private SimpleDialogTask loadDataTask, submittask;

    /**
     * @param formId       根据它来获取表单
     * @param flowid       作为接口的参数
     */
    public static void startActivity(Context context, String entityId, String formId
            , String title, String flowid, String relEntityId, String relRecid, String recid) {
        // Every argument is stored as an extra, so a null argument reaches onCreate as a null
        // String.
        Intent intent = new Intent(context, EntityWorkflowAddInfoActivityNew.class);
        intent.putExtra(TAG_ENTITY_ID, entityId);
        intent.putExtra(TAG_FORM_ID, formId);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_FLOWID, flowid);
        intent.putExtra(TAG_RELENTITY_ID, relEntityId);
        intent.putExtra(TAG_RELRECID, relRecid);
        intent.putExtra(TAG_RECID, recid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before refreshFieldLayout, which uses entityId, typeId and
        // recid.
        entityId = getIntent().getStringExtra(TAG_ENTITY_ID);
        relEntityId = getIntent().getStringExtra(TAG_RELENTITY_ID);
        typeId = getIntent().getStringExtra(TAG_FORM_ID);
        flowid = getIntent().getStringExtra(TAG_FLOWID);
        relRecid = getIntent().getStringExtra(TAG_RELRECID);
        recid = getIntent().getStringExtra(TAG_RECID);
        initView();
        refreshFieldLayout();

    }

    protected void initView() {
        // Content must be set before ButterKnife.bind so that formFieldContainer can be found.
        setContentView(R.layout.activity_customize_formadd);
        ButterKnife.bind(this);

        title = getIntent().getStringExtra(TAG_TITLE);
        // The next-step button is the only path to submit.
        getDefaultNavigation().setTitle(title).setRightButton(getString(R.string.common_nextstep), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    protected void refreshFieldLayout() {
        // The third argument 1 is passed as is. A null result leaves the screen without fields and
        // skips the record load.
        fieldDescripts = EntityFieldDALEx.get().queryEntityFieldModelById(entityId, typeId, 1);
        if (fieldDescripts != null) {
            // Labels are added in EDIT mode before any value is set.
            formFieldContainer.addLabel(this, fieldDescripts, FormFieldLabelContainer.Mode.EDIT);
            // No record is passed in, so the values always come from this request; a load that is
            // still running is not restarted.
            if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING)
                return;
            loadDataTask = new SimpleDialogTask(EntityWorkflowAddInfoActivityNew.this) {
                private CustomizeDynamicDetailEntity entity = new CustomizeDynamicDetailEntity();

                @Override
                public Object onAsync() {
                    // Runs off the UI thread and returns the status String; the record is left in
                    // entity.dynamicEntityBean.
                    return entity.request(entityId, recid);
                }

                @Override
                public void onResult(Object result) {
                    // Any result other than TAG_SUCCESS leaves the fields empty and shows nothing.
                    if (((String) result).equals(BaseResponseEntity.TAG_SUCCESS)) {
                        if (entity.dynamicEntityBean != null) {
                            // Clearing first stops values that are missing from the fetched map
                            // from lingering.
                            formFieldContainer.clearValue();
                            formFieldContainer.setFieldValue(entity.dynamicEntityBean.getBeanMap());
                        }

                        // Runs after the values are set, so relRecid wins for control-type-30
                        // fields. It also runs when no record came back.
                        refreshView();
                    }
                }


            };
            loadDataTask.startTask(getString(R.string.alert_pleasewait));

        }
    }

    protected void refreshView() {
        // fieldDescripts is non-null here, because the only caller runs inside the non-null
        // branch.
        for (FieldDescriptModel fieldDescript : fieldDescripts) {
            int controlType = fieldDescript.getControltype();
            // fields of control type 30 take the related record id
            if (controlType == 30) {
                String relfieldname = fieldDescript.getFieldname();
                formFieldContainer.setFieldValue(relfieldname, relRecid);
            }
        }
    }

    @Override
    protected List<String> validate() {
        // Empty when the container reports null or empty text; otherwise it holds that single
        // message.
        List<String> list = new ArrayList<>();

        String validateString = formFieldContainer.validate();
        if (!TextUtils.isEmpty(validateString)) {
            list.add(validateString);
        }

        return list;
    }

    @Override
    protected boolean submit() {
        // Nothing starts unless the base submit returns true. A submit that is still running also
        // returns false, so repeated taps do not start a second one.
        if (super.submit()) {
            if (submittask != null && submittask.getStatus() == AsyncTask.Status.RUNNING) {
                return false;
            }

            submittask = new SimpleDialogTask((EntityWorkflowAddInfoActivityNew.this)) {
                @Override
                public Object onAsync() {
                    //upload image
                    Map<String, IFormFieldUpload> allPicFile = formFieldContainer.getAllPicField();
                    // Uploads picture fields one by one and stops at the first failure, returning
                    // its message; later fields are not uploaded.
                    if (allPicFile.size() != 0) {
                        Set<String> keys = allPicFile.keySet();
                        for (String key : keys) {
                            IFormFieldUpload upload = allPicFile.get(key);
                            if (!upload.upLoad()) {
                                return getString(R.string.alert_uploadpicturefailed);
                            }
                        }
                    }
                    // Success here only means every upload finished; the case data is built and
                    // handed on in onResult.
                    return BaseResponseEntity.TAG_SUCCESS;
                }

                @Override
                public void onResult(Object result) {
                    String s = (String) result;
                    if (BaseResponseEntity.TAG_SUCCESS.equals(s)) {
                        // The case model holds the identifiers at top level and every current form
                        // value under CaseData. A JSONException is only printed, so the model may
                        // then lack the keys after the failing put.
                        JSONObject oInfo = new JSONObject();
                        try {
                            oInfo.put("FlowId", flowid);
                            oInfo.put("EntityId", entityId);
                            oInfo.put("RecId", recid);
                            oInfo.put("RelRecId", relRecid);
                            oInfo.put("RelEntityId", relEntityId);
                            JSONObject oCaseData = new JSONObject();
                            Map<String, Object> tempData = formFieldContainer.getAllFieldValue();
                            // Copies each field entry as is. JSONObject.put with a null value
                            // removes the key, so empty fields may be absent from CaseData.
                            for (Map.Entry<String, Object> entry : tempData.entrySet()) {
                                oCaseData.put(entry.getKey(), entry.getValue());
                            }
                            oInfo.put("CaseData", oCaseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        EntityWorkflowAddCaseActivity.ActivityIntentExtra extra = new EntityWorkflowAddCaseActivity.ActivityIntentExtra();
                        // caseModel carries the JSON text built above; dataType 1 is passed as is.
                        extra.caseModel = oInfo.toString();
                        extra.dataType = 1;
                        extra.entityModel = "";     //没有实体对象数据
                        // The case screen's title is the flow name, looked up locally by flowid.
                        extra.title = ((EntityWorkflowDALEx) EntityWorkflowDALEx.get().findById(flowid)).getFlowname();

                        //返回数据
                        EntityWorkflowAddCaseActivity.startActivityForResultListener(EntityWorkflowAddInfoActivityNew.this, extra, new OnActivityResultListener() {
                            @Override
                            public void onResult(Intent data) {
                                // Finishes only when the case screen returns submitsuccess true; a
                                // missing extra counts as false and keeps the form open.
                                boolean isSuccess = data.getBooleanExtra("submitsuccess", false);
                                if (isSuccess)
                                    finish();
                            }
                        });
                    } else {
                        // Shows the upload-failure text returned by onAsync.
                        onToastErrorMsg((String) result);
                    }
                }
            };
            // Returns true as soon as the task starts, before the uploads finish.
            submittask.startTask(getString(R.string.alert_pleasewait));
            return true;

        } else {
            return false;
        }
    }

}
