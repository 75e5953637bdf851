/*
 * Lets the user edit a list of sub-form rows for one entity and sends them back to the caller.
 * Each row is a FormFieldGroup inside formFieldContainer. onCreate reads ids, rows and temporary
 * field rules from the launching Intent and builds one group per row. It also fetches records for
 * any passed ids through refreshView. The add button appends empty groups, and a
 * REFRESH_JSCOMMONUPDATE broadcast can replace the rules and refill existing groups. submit
 * refuses while any group's script pool is busy; otherwise it uploads files in the background and
 * returns one CustomizeItem per group as RESULT_OK.
 */
package net.quarora.crm.ui.customize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarora.widgetlib.pickViews.PickerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.dalex.basedata.EntityTypeDALEx;
import net.quarora.crm.data.entity.customize.CustomizeDynamicDetailListEntity;
import net.quarora.crm.data.model.TemporarySaveModel;
import net.quarora.crm.data.model.customize.CustomizeItem;
import net.quarora.crm.data.model.customize.DynamicEntityBean;
import net.quarora.crm.task.JsTaskManager;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.fileUtil.CommonUtils;
import net.quarora.crm.util.fileUtil.ProviderUtils;
import net.quarora.crm.widget.expandfield.FormFieldContainer;
import net.quarora.crm.widget.expandfield.FormFieldGroup;
import net.quarora.crm.widget.expandfield.FormFieldGroupContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.fieldview.imp.FormFieldContentEntityAttach;

import org.json.JSONObject;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.data.entity.BaseResponseEntity;

/**
 * - 输入参数是entityId 和 fieldid， 以及数据列表tag=ids是一个字符串Id可以逗号分割的。
 * - 推荐参数一 传入的entityid所对应的 Schema参数，和数据，直接传入到字段里
 * --> tag=data, value=List<CustomizeItem>
 * - 推荐参数二 传入 List<String> 是entityids，tag="ids"
 * <p/>
 * 说明：底部一个 添加按钮，点击之后，弹出一个选择器视图，选择的是entity的type信息。
 * <p/>
 * - 需求点1. 增加一个form， 数据是模拟 CustomizeItem 的内容
 * 2. 通过json， 获取完整的form字段界面
 * 3. upload完所有的图片， 成功的话，返回数据，主要是reltype，以及封装数据
 */
public class CustomizeTableEditActivity extends BasicSherlockActivity {


    public static final String TAG_ENTITY_ID = "entityId";
    public static final String TAG_TITLEFIELD_ID = "titleFieldId";
    public static final String TAG_RELTYPE_ID = "reltypeid";
    public static final String TAG_TITLE = "title";
    public static final String TAG_FIELD_ID = "fieldid";
    @Deprecated
    public static final String TAG_IDS = "ids";
    public static final String TAG_DATA = "data";
    /**
     * 从表单得到的参数，用于获取父表单的信息
     */
    public static final String TAG_PARENTFORMINFO = "parentforminfo";
    /**
     * Temporary field rules come in two forms: a list of per-row maps and one global map. Both are
     * read from the launching Intent and again from refresh broadcasts.
     */
    public static final String TAG_TEMPORARYFIELDRULES = "temporaryfieldrules";
    public static final String TAG_TEMPORARYFIELDRULES_GLOBAL = "temporaryfieldrules_global";
    /**
     * Key of the extra that submit puts in the result Intent, holding a SerializableParams of the
     * edited CustomizeItem list.
     */
    public static final String TAG_RESULT = "result";

    protected String entityId;
    protected String titleFieldId;
    protected String reltypeid;
    protected String fieldid;
    EntityDALEx entity;
    CustomizeDynamicDetailListEntity detailentity;
    /**
     * Entity types for entityId narrowed by reltypeid, loaded in onCreate. The add button uses
     * them to choose the type of a new row.
     */
    private List<EntityTypeDALEx> types = new ArrayList<>();
    /**
     * Ids from the deprecated TAG_IDS extra. When non-empty, refreshView fetches their records and
     * adds one EDIT group per record.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Rows passed as data, either at start or by a broadcast. Row i is paired with the container's
     * i-th group.
     */
    private List<CustomizeItem> datas = new ArrayList<>();

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every extra in the broadcast is optional, and a missing one leaves the current value
            // untouched.
            if (intent.getAction().equals(BroadcastConstants.REFRESH_JSCOMMONUPDATE)) {

                /*初始化临时规则*/
                SerializableParams<List<Map<String, TemporarySaveModel.TemporarySavaFieldRule>>> fieldRuleParmas = (SerializableParams<List<Map<String, TemporarySaveModel.TemporarySavaFieldRule>>>) intent.getSerializableExtra(TAG_TEMPORARYFIELDRULES);
                if (fieldRuleParmas != null) {
                    fieldRuleList = fieldRuleParmas.get();
                }

                SerializableParams<Map<String, TemporarySaveModel.TemporarySavaFieldRule>> fieldRuleGlobalParams = (SerializableParams<Map<String, TemporarySaveModel.TemporarySavaFieldRule>>) intent.getSerializableExtra(TAG_TEMPORARYFIELDRULES_GLOBAL);
                if (fieldRuleGlobalParams != null) {
                    globalFieldRuleMap = fieldRuleGlobalParams.get();
                }
                // The listener is handed to the container again only when at least one rule extra
                // arrived.
                if (fieldRuleParmas != null || fieldRuleGlobalParams != null) {
                    formFieldContainer.setDataTransmissionListener(dataTransmissionListener);
                }


                SerializableParams<List<CustomizeItem>> params = (SerializableParams<List<CustomizeItem>>) intent.getSerializableExtra(TAG_DATA);
                if (params != null) {
                    // Incoming rows replace datas wholesale rather than being merged.
                    datas.clear();
                    List<CustomizeItem> tlist = params.get();

                    for (CustomizeItem t : tlist) {
                        // The parsed entries are merged back into the same field map, overwriting
                        // any keys they share.
                        t.getFieldData().putAll(CoreCommonUtil.parseSerializedMapWithJson(t.getFieldData()));
                    }

                    datas.addAll(tlist);

                    //刷更新
                    List<FormFieldGroup> list = formFieldContainer.getCurrentGroup();
                    // Groups and rows are paired by index up to the shorter list. Extra groups
                    // keep their values, and extra rows are ignored because no groups are created
                    // here.
                    for (int i = 0; i < list.size() && i < datas.size(); i++) {
                        FormFieldGroup formgroup = list.get(i);
                        formgroup.setFieldValue(datas.get(i).getFieldData());
                    }
                }
            }
        }
    };

    /**
     * Gives the form container the parent form info and the temporary rules that apply to a given
     * row.
     */
    private FormFieldContainer.IDataTransmission dataTransmissionListener = new FormFieldContainer.IDataTransmission() {

        @Override
        public String getParentFormInfo() {
            // A null or empty parent info becomes an empty JSON object string. It is cached in the
            // field, so later calls return the same value.
            if (TextUtils.isEmpty(parentFormInfo)) {
                parentFormInfo = new JSONObject().toString();
            }
            return parentFormInfo;
        }

        @Override
        public Map<String, TemporarySaveModel.TemporarySavaFieldRule> getTemporaryFieldRule(boolean isTemporaryFieldRuleGlobal, int position) {
            // The global flag takes priority. Otherwise position selects a per-row map, and a
            // missing list or out-of-range position gives null; for example, with two maps,
            // position 2 returns null.
            if (isTemporaryFieldRuleGlobal) {
                return globalFieldRuleMap;
            } else if (fieldRuleList != null && fieldRuleList.size() > position && position >= 0) {
                return fieldRuleList.get(position);
            } else {
                return null;
            }
        }
    };


    /**
     * loadDataTask is the record fetch started by refreshView. threadCountTask is the poller that
     * re-enables the confirm button after a blocked submit.
     */
    private SimpleTask loadDataTask;
    private SimpleTask threadCountTask;
    private String parentFormInfo;
    private List<Map<String, TemporarySaveModel.TemporarySavaFieldRule>> fieldRuleList;
    private Map<String, TemporarySaveModel.TemporarySavaFieldRule> globalFieldRuleMap;
    @BindView(R.id.layout_add)
    RelativeLayout layout_add;
    @BindView(R.id.add_head)
    TextView tv_add;
    @BindView(R.id.layout_content)
    FormFieldGroupContainer formFieldContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_formeditlist);
        ButterKnife.bind(this);
        registerBroadcast();

        fieldid = getIntent().getStringExtra(TAG_FIELD_ID);
        entityId = getIntent().getStringExtra(TAG_ENTITY_ID);
        reltypeid = getIntent().getStringExtra(TAG_RELTYPE_ID);
        titleFieldId = getIntent().getStringExtra(TAG_TITLEFIELD_ID);
        parentFormInfo = getIntent().getStringExtra(TAG_PARENTFORMINFO);

        // Ids and data may both be supplied, and each produces its own set of groups below.
        SerializableParams<List<String>> params = (SerializableParams<List<String>>) getIntent().getSerializableExtra(TAG_IDS);
        if (params != null) {
            list.clear();
            list.addAll(params.get());
        }
        SerializableParams<List<CustomizeItem>> dataParams = (SerializableParams<List<CustomizeItem>>) getIntent().getSerializableExtra(TAG_DATA);
        if (dataParams != null) {
            datas.clear();
            datas.addAll(dataParams.get());
        }

        SerializableParams<List<Map<String, TemporarySaveModel.TemporarySavaFieldRule>>> fieldRuleParmas = (SerializableParams<List<Map<String, TemporarySaveModel.TemporarySavaFieldRule>>>) getIntent().getSerializableExtra(TAG_TEMPORARYFIELDRULES);
        if (fieldRuleParmas != null) {
            fieldRuleList = fieldRuleParmas.get();
        }
        SerializableParams<Map<String, TemporarySaveModel.TemporarySavaFieldRule>> fieldRuleGlobalParams = (SerializableParams<Map<String, TemporarySaveModel.TemporarySavaFieldRule>>) getIntent().getSerializableExtra(TAG_TEMPORARYFIELDRULES_GLOBAL);
        if (fieldRuleGlobalParams != null) {
            globalFieldRuleMap = fieldRuleGlobalParams.get();
        }

        formFieldContainer.setDataTransmissionListener(dataTransmissionListener);
        // Making the button focusable and requesting focus before submit takes focus away from any
        // field being edited. Focusable-in-touch-mode is turned off afterwards so later taps click
        // the button instead of only focusing it.
        getDefaultNavigation().setTitle(getIntent().getStringExtra(TAG_TITLE)).setRightButton(getString(R.string.common_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                submit();
                v.setFocusableInTouchMode(false);
            }
        });

        // Without a local entity record the screen stays empty: no types are loaded, no groups are
        // added and the add button gets no click listener.
        entity = (EntityDALEx) EntityDALEx.get().findById(entityId);

        if (entity == null) {
            return;
        }

        types = EntityTypeDALEx.get().queryEntityTypeById(entityId, reltypeid);

        tv_add.setText(getString(R.string.common_add));//添加


        if (list.size() != 0) {
            refreshView();
        }

        // Passed rows open in EDIT mode with their type, field values, script data and index i.
        if (datas.size() != 0) {
            for (int i = 0; i < datas.size(); i++) {
                CustomizeItem item = datas.get(i);
                formFieldContainer.addMoreFieldGroup(entityId, item.getTypeId(),
                        titleFieldId, FormFieldLabelContainer.Mode.EDIT, item.getFieldData(), item.getJsData(), i);
            }
        }

        layout_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                v.setFocusableInTouchMode(false);

                // Simple-model entities use entityId itself as the type. Otherwise, exactly one
                // type is used directly, and any other count opens a single-choice picker whose
                // chosen position indexes types. An empty types list also reaches the picker, with
                // no choices.
                if (entity.getModeltype() == EntityDALEx.ModelType_Simple) {
                    formFieldContainer.addMoreFieldGroup(entityId, entityId, fieldid, titleFieldId,
                            FormFieldLabelContainer.Mode.ADD);
                } else {
                    if (types.size() == 1) {
                        formFieldContainer.addMoreFieldGroup(entityId, types.get(0).getCategoryid(), fieldid, titleFieldId,
                                FormFieldLabelContainer.Mode.ADD);
                    } else {
                        List<String> array = new ArrayList<>();
                        for (EntityTypeDALEx record : types) {
                            array.add(record.getCategoryname());
                        }
                        PickerView.builder().setTitle(getString(R.string.alert_selecttype)).setPickerType(2).setContext(CustomizeTableEditActivity.this)
                                .setSingleContents(array).build().showPickView(new PickerView.singleContent() {
                            @Override
                            public void data(String contents, int position) {
                                formFieldContainer.addMoreFieldGroup(entityId, types.get(position).getCategoryid(), fieldid, titleFieldId,
                                        FormFieldLabelContainer.Mode.ADD);
                            }
                        });
                    }
                }
            }
        });
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstants.REFRESH_JSCOMMONUPDATE);
        // From Android 13 (TIRAMISU) on, the receiver is registered with RECEIVER_NOT_EXPORTED, so
        // broadcasts from other apps do not reach it. Older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    private void refreshView() {
        // A second call while a fetch is still running does nothing, which avoids adding the same
        // records twice.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        loadDataTask = new SimpleTask() {
            @Override
            protected Object doInBackground(String... params) {
                detailentity = new CustomizeDynamicDetailListEntity();

                // The ids are joined into one comma-separated string; for example, ["a","b"]
                // becomes "a,b".
                String ids = TextUtils.join(",", list);
                return detailentity.request(entityId, ids, 0);
            }

            @Override
            protected void onPostExecute(Object result) {
                // The request result is treated as a status string. Any value other than
                // TAG_SUCCESS shows a load-failed toast.
                if (((String) result).equals(BaseResponseEntity.TAG_SUCCESS)) {
                    if (detailentity.dynamicEntityBeanList.size() != 0) {
                        for (DynamicEntityBean dynamicEntityBean : detailentity.dynamicEntityBeanList) {
                            // The group type is the record's "rectype" value, or entityId when
                            // that key is absent.
                            String temprectype = dynamicEntityBean.getBeanMap().get("rectype") != null ? dynamicEntityBean.getBeanMap().get("rectype").toString() : entityId;
                            formFieldContainer.addMoreFieldGroup(entityId, temprectype, titleFieldId, FormFieldLabelContainer.Mode.EDIT,
                                    dynamicEntityBean.getBeanMap());
                        }
                    }
                } else {
                    onToastErrorMsg(getString(R.string.alert_getdatafailed));
                }
            }
        };
        loadDataTask.startTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The poller is cancelled with interruption, so its sleep ends and the loop returns. The
        // script task managers of every group are then shut down.
        if (threadCountTask != null && threadCountTask.getStatus() == AsyncTask.Status.RUNNING) {
            threadCountTask.cancel(true);
        }
        shutDownTaskManager();
        formFieldContainer.clearAllView();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected List<String> validate() {
        List<String> errors = new ArrayList<String>();
        // The container reports all problems as one string, so the returned list holds at most one
        // error.
        String error = formFieldContainer.validate();
        if (!TextUtils.isEmpty(error)) {
            errors.add(error);
        }
        return errors;
    }

    private void shutDownTaskManager() {
        List<JsTaskManager> lists = formFieldContainer.getAllTaskManagers();
        for (JsTaskManager taskManager : lists) {
            if (taskManager != null)
                taskManager.shutdown();
        }
    }

    /**
     * Sums the active-thread counts of every group's single-task pool, skipping null managers. The
     * pool is cast to ThreadPoolExecutor, whose getActiveCount is an approximate snapshot, so 0
     * means no script was running at that moment.
     */
    private int getFormThreadActiveCount() {
        int result = 0;
        List<JsTaskManager> lists = formFieldContainer.getAllTaskManagers();
        for (JsTaskManager taskManager : lists) {
            if (taskManager != null) {
                result += ((ThreadPoolExecutor) taskManager.getSingleTaskPool()).getActiveCount();
            }
        }
        return result;
    }

    private void startThreadListener() {
        // Only one poller runs at a time; a running one is cancelled before its replacement
        // starts.
        if (threadCountTask != null && threadCountTask.getStatus() == AsyncTask.Status.RUNNING) {
            threadCountTask.cancel(true);
        }
        threadCountTask = new SimpleTask() {

            @Override
            protected Object doInBackground(String... params) {
                boolean b=false;
                // Polls every 100 ms in the background until the active count reaches 0. An
                // interrupt ends the loop early, returning null.
                while (!b) {
                    //防止耗CPU 每隔100毫秒 查询一次
                    try {
                        TimeUnit.MILLISECONDS.sleep(100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return null;
                    }

                    if (getFormThreadActiveCount() == 0) {
                        b=true;
                    }

                }
                return super.doInBackground(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Runs on the UI thread once the count has reached 0. A cancelled AsyncTask calls
                // onCancelled instead of onPostExecute, so only a poll that finishes re-enables
                // the button.
                getDefaultNavigation().getRightButton().setClickable(true);
            }
        };
        threadCountTask.startTask();
    }

    @Override
    protected boolean submit() {
                /*判断是否有线程在进行*/
        if (getFormThreadActiveCount() > 0) {
            Log.i("mytest", "后台有线程在执行，Button设置不可点击");
            getDefaultNavigation().getRightButton().setClickable(false);
            startThreadListener();
            Toast.makeText(CustomizeTableEditActivity.this, "数据处理中，请稍候再试", Toast.LENGTH_LONG).show();
            return false;
        }
        // The upload and result steps run only when the base class's submit returns true.
        if (super.submit()) {
            SimpleDialogTask uploadTask = new SimpleDialogTask(this) {

                // Collects one item per group, in group order. It is filled on the background
                // thread and read in onResult.
                private List<CustomizeItem> list = new ArrayList<CustomizeItem>();

                @Override
                public Object onAsync() {

                    List<FormFieldGroup> groups = formFieldContainer.getCurrentGroup();
                    for (FormFieldGroup group : groups) {
                        // 上传图片 和文件
                        Map<String, IFormFieldUpload> map = group.getAllPicField();
                        if (map.size() != 0) {
                            Iterator<String> it = map.keySet().iterator();
                            while (it.hasNext()) {
                                String key = it.next();

                                // The first failed upload ends the work with the failure message.
                                // Items already collected are then left unused, because onResult
                                // reads list only on success.
                                if (!map.get(key).upLoad()) {
                                    return getString(R.string.alert_uploadpicturefailed);
                                }
                            }
                        }

                        CustomizeItem item = new CustomizeItem();
                        item.setTypeId(group.getTypeid());
                        // Hidden fields are left out of the returned values, and each row keeps
                        // its current field rules.
                        item.setFieldData(group.getAllFieldValueWithoutHidden());
                        item.setFieldRuleTemporary(group.getAllFieldRulesMap());
                        list.add(item);
                    }
                    return BaseResponseEntity.TAG_SUCCESS;
                }

                @Override
                public void onResult(Object result) {
                    String string = (String) result;
                    if (BaseResponseEntity.TAG_SUCCESS.equals(string)) {

                        Intent intent = new Intent();
                        for (CustomizeItem t : list) {
                            // Each field map is run through serializeMapWithJSON, and the output
                            // is merged back into the same map before it goes into the Intent.
                            t.getFieldData().putAll(CoreCommonUtil.serializeMapWithJSON(t.getFieldData()));
                        }
                        intent.putExtra(TAG_RESULT, new SerializableParams<List<CustomizeItem>>(list));
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        onToastErrorMsg(string);
                    }
                }
            };
            uploadTask.startTask(getString(R.string.alert_submitandwait));
            return true;
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results that carry a data Uri are handled.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();

            List<FormFieldGroup> groups = formFieldContainer.getCurrentGroup();
            for (FormFieldGroup group : groups) {
                List<IFormField> fields = group.getAllField();
                for (IFormField field : fields) {
                    if (field instanceof FormFieldContentEntityAttach) {
                        // The request code is matched against each attachment field's model
                        // position. Every attachment field, in any group, whose position equals
                        // requestCode receives the resolved path.
                        if (requestCode == (((FormFieldContentEntityAttach) field).getModel()).getPosition()) {
                            ((FormFieldContentEntityAttach) field).SetFilePath(getFileName(uri));
                        }
                    }
                }
            }


        }
    }

    /**
     * Starts from the Uri's raw path, which non-content Uris return unchanged. Content Uris are
     * resolved by trying getFilePathFromContentUri, then getRealPathFromUri. If both give an empty
     * path or either throws, ProviderUtils.getFPUriToPath is used instead.
     */
    private String getFileName(Uri uri) {

        String returnpath = uri.getPath();

        if (String.valueOf(uri) != null && String.valueOf(uri).contains("content")) {
            boolean isUseProviders = false;
            try {
                returnpath = CommonUtils.getFilePathFromContentUri(uri, getContentResolver());
                if (TextUtils.isEmpty(returnpath)) {
                    returnpath = CommonUtils.getRealPathFromUri(CrmAppContext.getContext(), uri);
                }

                if (TextUtils.isEmpty(returnpath)) {
                    isUseProviders = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isUseProviders = true;
            }

            if (isUseProviders) {
                returnpath = ProviderUtils.getFPUriToPath(this, uri);
            }
        }
        return returnpath;
    }
}
