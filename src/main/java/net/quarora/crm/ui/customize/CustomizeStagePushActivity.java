/*
 * Shows a form for an entity type, saves it, then pushes a related record to new sales stages
 * using the saved result. onCreate reads the launch extras, sets up the layout and the navigation
 * button, then loads field descriptions off the main thread. The loaded form prefills fields with
 * control type 30 with the related record id. The right button runs submit, which uploads picture
 * fields, sends all field values and calls the stage push service, and the resulting string
 * decides whether a success dialog or an error toast is shown.
 */
package net.quarora.crm.ui.customize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.common.sweet.OnDismissCallbackListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.basedata.EntityFieldDALEx;
import net.quarora.crm.data.entity.customize.CustomizeAddEntity;
import net.quarora.crm.data.service.SalesStageService;
import net.quarora.crm.receiver.CustomizeObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;
import net.quarora.crm.data.entity.BaseResponseEntity;

public class CustomizeStagePushActivity extends BasicSherlockActivity {

    public static final String TAG_ENTITY_ID = "entityId";
    public static final String TAG_TYPE_ID = "typeid";
    public static final String TAG_TITLE = "title";
    public static final String TAG_RELTYPE_ID = "reltypeid";
    public static final String TAG_RELREC_ID = "relrecid";
    public static final String TAG_STAGE_ID = "stageids";


    /**
     * Packs all six values as string extras under the TAG_ keys that init reads back, and a null
     * argument just leaves that field null.
     */
    public static void startCustomizeStagePushActivity(Context pContext, String pEntityId, String pTypeid, String pReltypeId, String relrecid, String stageids, String pTitle) {
        Intent intent = new Intent(pContext, CustomizeStagePushActivity.class);
        intent.putExtra(TAG_ENTITY_ID, pEntityId);
        intent.putExtra(TAG_TYPE_ID, pTypeid);
        intent.putExtra(TAG_TITLE, pTitle);
        intent.putExtra(TAG_RELTYPE_ID, pReltypeId);
        intent.putExtra(TAG_RELREC_ID, relrecid);
        intent.putExtra(TAG_STAGE_ID, stageids);
        pContext.startActivity(intent);
    }

    @BindView(R.id.customize_formadd_container)
    protected FormFieldContainer formFieldContainer;

    protected String entityId;
    protected String typeId;
    protected String reltypeId;
    protected String relrecId;
    protected String stageids;
    protected List<FieldDescriptModel> fieldDescripts;
    /**
     * Passed unchanged as the extra-data argument of the save request, with insertion order kept.
     */
    Map<String, Object> extradata = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters because init must set entityId and typeId before the background query uses
        // them, and initView must bind formFieldContainer before onPostExecute touches it.
        init();
        initView();
        refreshFieldLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void init() {
        this.entityId = getIntent().getStringExtra(TAG_ENTITY_ID);
        this.typeId = getIntent().getStringExtra(TAG_TYPE_ID);
        this.reltypeId = getIntent().getStringExtra(TAG_RELTYPE_ID);
        this.relrecId = getIntent().getStringExtra(TAG_RELREC_ID);
        this.stageids = getIntent().getStringExtra(TAG_STAGE_ID);
    }

    protected void initView() {
        setContentView(R.layout.activity_customize_formadd);
        ButterKnife.bind(this);
        getDefaultNavigation().setTitle(getIntent().getStringExtra(TAG_TITLE)).setRightButton("推进", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    protected void refreshFieldLayout() {
        new SimpleTask() {

            @Override
            protected Object doInBackground(String... params) {
                // Only assigns the field on the background thread, and all UI work waits for
                // onPostExecute.
                fieldDescripts = EntityFieldDALEx.get().queryEntityFieldModelById(entityId, typeId, 0);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // A null result leaves the form empty and skips refreshView, which iterates the
                // list without a null check.
                if (fieldDescripts != null) {
                    formFieldContainer.addLabel(CustomizeStagePushActivity.this, fieldDescripts, FormFieldLabelContainer.Mode.ADD);
                    refreshView();
                }
            }
        }.startTask();
    }

    protected void refreshView() {
        for (FieldDescriptModel fieldDescriptModel : fieldDescripts) {
            // Every field with control type 30 gets relrecId, so if there are two such fields,
            // both are set.
            if (fieldDescriptModel.getControltype() == 30) {
                String key = fieldDescriptModel.getFieldname();
                formFieldContainer.setFieldValue(key, relrecId);
            }
        }

    }

    @Override
    protected List<String> validate() {
        // Returns an empty list when the container reports no message, otherwise a one-element
        // list holding that message.
        List<String> retlist = new ArrayList<>();
        String formValidate = formFieldContainer.validate();
        if (!TextUtils.isEmpty(formValidate)) {
            retlist.add(formValidate);
        }
        return retlist;
    }

    @Override
    protected boolean submit() {
        // The task starts only when the superclass check passes, and true means the task was
        // started, not that it finished.
        if (super.submit()) {
            new SimpleDialogTask(this) {

                CustomizeAddEntity entity = new CustomizeAddEntity();

                @Override
                public Object onAsync() {
                    Map<String, IFormFieldUpload> picFields = formFieldContainer.getAllPicField();
                    // Uploads run one by one, and the first failure returns its text at once, so
                    // later pictures are skipped and nothing is saved.
                    if (picFields.size() != 0) {
                        //需要上传图片
                        for (String key : picFields.keySet()) {
                            boolean isUploadSuccess = picFields.get(key).upLoad();
                            if (!isUploadSuccess)
                                return CustomizeStagePushActivity.this.getString(R.string.alert_uploadpicturefailed);
                        }

                    }
                    //上传图片就绪之后 提交
                    String retCode = entity.request(typeId, formFieldContainer.getAllFieldValue(), extradata);
                    // The stage push happens only after the save succeeds, and it receives the
                    // entity.data filled by that request.
                    if (BaseResponseEntity.TAG_SUCCESS.equals(retCode))
                        return pushStage(entity.data);
                    else
                        return retCode;
                }

                @Override
                public void onResult(Object o) {
                    // Every path in onAsync returns a String: the push result, the save error
                    // code, or the upload failure text.
                    String retcode = (String) o;
                    if (BaseResponseEntity.TAG_SUCCESS.equals(retcode)) {
                        // On success the list, dynamic and info observers are notified, and
                        // dismissing the success dialog finishes the activity.
                        CustomizeObserver.notifyCustomizeList(CustomizeStagePushActivity.this);
                        CustomizeObserver.notifyDynamicList(CustomizeStagePushActivity.this);
                        CustomizeObserver.notifyInfo(CustomizeStagePushActivity.this);
                        setDismissCallback(new OnDismissCallbackListener(getString(R.string.common_success)) {
                            @Override
                            public void onCallback() {
                                finish();
                            }
                        });
                    } else if (TextUtils.isEmpty(retcode)) {
                        // Reached for a null or empty result, while any other non-success string
                        // is shown as is.
                        onToastErrorMsg("推进失败");
                    } else {
                        onToastErrorMsg(retcode);
                    }
                }
            }.startTask("正在推进...");
            return true;
        } else
            return false;
    }

    private String pushStage(String data) {
        // Returns the service's code string, which onResult compares with TAG_SUCCESS.
        return SalesStageService.salesStagePush(relrecId, reltypeId, data, stageids);
    }
}
